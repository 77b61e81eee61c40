// Stands in for the marketplace ad SDK: why a load failed.
package marketplace;

public enum AdLoadError {
	FAILED_TO_LOAD_AD, UNSUPPORTED_AD_TYPE, FMP_NOT_READY_TO_LOAD_ADS, FAILED_TO_PARSE_AD_CONTENT, RESPONSE_VALIDATION_FAILED;

	public String errorMessage() {
		return name().toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
	}
}
