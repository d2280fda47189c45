# Builds R (for the app and every library package) and the resource APK with Debian's aapt,
# and unpacks the AAR classes onto the class path. Run by Maven (generate-sources).
set -e
T=target
rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for f in $T/aars/*.aar; do n=$(basename $f .aar); mkdir -p $T/aar/$n; unzip -q -o $f -d $T/aar/$n; [ -f $T/aar/$n/classes.jar ] && unzip -q -o $T/aar/$n/classes.jar -d $T/classes -x 'META-INF/*'; done
grep -rl "<id name" $T/aar/*/res | xargs -r sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g'
S=""; for d in $T/aar/*/res; do [ -d $d ] && S="$S -S $d"; done
M=src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $M -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/app.ap_ --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/*/AndroidManifest.xml | sort -u | paste -sd:)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/$M
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.solrinix.genstocktake
P
