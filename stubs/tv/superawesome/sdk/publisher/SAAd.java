// Stand-in for the SuperAwesome SDK's loaded ad: its creative (s) and the creative's id (b_4).
package tv.superawesome.sdk.publisher;

public class SAAd {
	public static class Creative {
		public final int b_4;

		Creative(int id) {
			b_4 = id;
		}
	}

	public final Creative s;

	SAAd(int creativeId) {
		s = new Creative(creativeId);
	}
}
