// Stands in for the marketplace ad SDK: a shown banner's callbacks.
package banner;

public interface BannerEventListener {
	void onShow();

	void onClick();

	void onSizeChange(int width, int height);
}
