#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): the AAR libraries' classes onto the class
# paths, one aapt run over the app's and the libraries' resources (R classes and the resource APK
# that Robolectric reads), the sources less those listed in build/excluded.txt, and the native-lib
# stand-in from stubs/native.
set -euo pipefail
fw="$1"
t=target
gen=$t/generated-sources/r
mkdir -p $t/classes $t/test-classes $t/aars $t/native
shopt -s nullglob

# Unpacks each AAR of a class-path list once; prints the folders, in the list's order.
unpack() {
  tr ':' '\n' < "$1" | while read -r aar; do
    [ -n "$aar" ] || continue
    d=$t/aars/$(basename "$aar" .aar)
    if [ ! -e "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        unzip -qq -o "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' -d "$2" > /dev/null
      done
      # aapt v1 dialect
      for f in "$d"/res/values*/*.xml; do
        sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
               -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
               -e 's|<attr format="[^"]*" \(name="android:[^"]*"\)|<attr \1|g' "$f"
      done
      for f in "$d"/res/*/*.xml; do
        case "$f" in */values*) ;; *) sed -i 's|"@id/|"@+id/|g' "$f" ;; esac
      done
      touch "$d/.done"
    fi
    echo "$d"
  done
}

libs=$(unpack $t/aars.txt $t/classes)
main_aars=" $(tr ':' ' ' < $t/aars.txt) "
tr ':' '\n' < $t/test-aars.txt | while read -r a; do
  case "$main_aars" in *" $a "*) ;; *) echo "$a" ;; esac
done | tr '\n' ':' > $t/test-only-aars.txt
unpack $t/test-only-aars.txt $t/test-classes > /dev/null

# One aapt run: the app's resources first, then each library's.
res=(-S src/main/res)
for d in $libs; do [ -d "$d/res" ] && res+=(-S "$d/res"); done
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" "${res[@]}" \
  -J "$gen" -F $t/resources.ap_

# Each library gets an R whose classes extend the app's.
app_r=$gen/com/brirotix/app/R.java
sed -i 's/public static final class/public static class/' "$app_r"
for d in $libs; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  out=$gen/${pkg//.//}/R.java
  [ -e "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for type in $(awk '{print $2}' "$d/R.txt" | sort -u); do
      grep -q "public static class $type " "$app_r" &&
        echo "  public static class $type extends com.brirotix.app.R.$type {}"
    done
    echo "}"
  } > "$out"
done

# What Robolectric reads to find the app's resources and manifest.
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.brirotix.app
EOF

# The sources that build, less build/excluded.txt.
rm -rf $t/src-included
cp -r src/main/java $t/src-included
sed -e 's/#.*//' -e '/^\s*$/d' build/excluded.txt | while read -r f; do rm -rf "$t/src-included/$f"; done

# The native-lib stand-in.
if [ -f stubs/native/native-lib.c ]; then
  jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" \
    -o $t/native/libnative-lib.so stubs/native/native-lib.c -lpthread
fi
