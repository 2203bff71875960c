#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied every AAR to target/aars/<scope>/. Needs unzip and Debian's aapt + android-framework-res.
#  - unzips each AAR to target/aar/<name>/ and unzips its classes (classes.jar, libs/*.jar) into
#    target/classes (target/test-classes for test-scoped AARs): on the compile and test classpath
#  - aapt: R.java for the app and for every AAR package (target/generated-sources/r)
#          and target/app.ap_ (resources + assets) that Robolectric loads
set -e
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] || {
  echo "android-res.sh needs: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
T=target
rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/generated-sources/r

# Rewrite what aapt 1 rejects but aapt2 (Gradle) accepts: <id name=".."/> tags, a format on an
# android: attr inside a styleable, and @id/x used in a layout before its @+id/x.
fix_res() {
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
}

mkdir -p $T/aar/app && cp -r src/main/res $T/aar/app/ && fix_res $T/aar/app/res
S="-S $T/aar/app/res"; PKGS=""
for aar in $T/aars/*/*.aar; do
  d=$T/aar/$(basename $aar .aar)
  unzip -qo $aar -d $d
  out=$T/classes; case $aar in $T/aars/test/*) out=$T/test-classes;; esac
  for j in $d/classes.jar $d/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d $out 2>/dev/null || [ $? -eq 11 ]; fi
  done
  case $aar in $T/aars/test/*) continue;; esac
  if [ -d $d/res ]; then fix_res $d/res; S="$S -S $d/res"; fi
  if [ -s $d/R.txt ]; then   # the library's code uses its own R class
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n 1)"
  fi
done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S $A \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "${PKGS#:}" \
  -F $T/app.ap_
rm -rf $T/aars   # maven-dependency-plugin copies them afresh next time (no stale versions)
