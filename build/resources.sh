#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars into target/classes, and runs Debian's aapt over
# the app's res and every AAR's res: R.java for each package (androidx.cardview's R is in the sources)
# and the resources.ap_ that Robolectric reads.
set -euo pipefail
t=target; rm -rf $t/aar-x; mkdir -p $t/aar-x $t/classes $t/generated-sources/r
# R of the embedded SDKs' own packages comes from the one table too
res=(-S src/main/res); pk=(com.ixtarel.ixtarel_app com.fyber.fairbid.sdk com.velvovik.sdk.android)
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar-x/$n; mkdir -p $d; unzip -q -o "$a" -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $t/classes
  # aapt wants <item type="id"> where newer AARs write <id>
  [ -d $d/res/values ] && sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' $d/res/values/*.xml
  if [ -d $d/res ]; then
    res+=(-S $d/res); p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    [ "$p" = androidx.cardview ] || pk+=($p)
  fi
done
mkdir -p $t/aar && [ -f $t/aar/monitor.aar ] && unzip -q -o $t/aar/monitor.aar classes.jar -d $t/aar/monitor
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pk[*]}")" -F $t/resources.ap_
