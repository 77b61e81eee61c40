// Stands in for InMobi's ad meta info.
package com.inmobi.ads;

public class AdMetaInfo {
}
