/*
 * Another parameter-holder type that adds no members of its own.
 */
package ad.mediation;

public interface DetailedParamsSource extends ParamsHolder {
}
