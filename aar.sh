#!/bin/sh
# Turns the AARs that maven-dependency-plugin copied into target/aars (main) and target/test-aars
# (test) into something javac, Robolectric and aapt can use. Run by exec-maven-plugin:
#   sh aar.sh <target-dir>
# 1. unzips each AAR; its classes.jar (and libs/*.jar) are extracted into target/classes
#    (test AARs into target/test-classes), which Maven puts on the compile and test class paths;
# 2. aapt1 compiles src/main/res + every AAR's res/ into target/aapt/resources.ap_ and writes R.java
#    for the SDK's package and for every AAR package into target/generated-sources/r;
# 3. writes com/android/tools/test_config.properties for Robolectric's binary resources mode.
set -eu
cd "$(dirname "$0")"
T=$(cd "$1" && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

extract_classes() { # <aar> <unpack dir> <class output dir>
  rm -rf "$2" && mkdir -p "$2" "$3"
  unzip -qo "$1" -d "$2"
  for j in "$2"/classes.jar "$2"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$3"
  done
  return 0
}

set -- -S src/main/res          # the SDK's own resources first: they win over the libraries'
PKGS=
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}
  extract_classes "$aar" "$d" "$T/classes"
  if [ -d "$d/res" ]; then
    # aapt1 predates the <id name="x"/> shorthand (savedstate, lifecycle): spell it <item type="id" .../>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
    set -- "$@" -S "$d/res"
  fi
  if [ -s "$d/R.txt" ]; then      # the library's code may use its own R class: generate one
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    PKGS="${PKGS:+$PKGS:}$pkg"
  fi
done
for aar in "$T"/test-aars/*.aar; do
  extract_classes "$aar" "${aar%.aar}" "$T/test-classes"
done

rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r" "$T/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "$@" \
  --extra-packages "$PKGS" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/aapt/resources.ap_"

CONF="$T/test-classes/com/android/tools"
mkdir -p "$CONF"
cat > "$CONF/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=com.evdavex.sdk
PROPS
