#!/bin/sh
# generate-sources step of the Maven build (run by exec-maven-plugin from the project's base directory):
#  1. unpack every AAR dependency (copied to $T/aar by maven-dependency-plugin) into $T/classes;
#  2. copy src/main/res with values/public.xml and values/ids.xml made from the first commit's R.java
#     (tools/pin-ids.py), so every resource keeps its id; aapt makes R.java and $T/resources.ap_;
#  3. write Robolectric's com/android/tools/test_config.properties into $T/test-classes.
set -eu
B=$(pwd)
mkdir -p "${1:-target}"; T=$(cd "${1:-target}" && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/aapt
mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

for a in "$T"/aar/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes" || [ $? -eq 1 ]; fi
  done
done

RES=$T/res
rm -rf "$RES"; cp -r "$B/src/main/res" "$RES"
python3 "$B/tools/pin-ids.py" "$B/src/main/java/com/alex/bc3/R.java" "$RES"
A=""; [ -d "$B/src/main/assets" ] && A="-A $B/src/main/assets"
# shellcheck disable=SC2086
aapt package -f -m -M "$B/src/main/AndroidManifest.xml" -S "$RES" $A -I "$FRAMEWORK" \
  -F "$T/resources.ap_" -J "$GEN"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.alex.bc3
PROPS
