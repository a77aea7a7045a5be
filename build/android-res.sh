#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files (classes into target/classes, Robolectric's own into
# target/test-classes), then runs Debian's aapt over the app's res and each AAR's res: R classes for the app
# and for every library package with resources, and the resources apk that Robolectric loads.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/.."
t=target
# ffmpeg: the app's ffmpeg asset (a device part) runs the machine's
if [ ! -f /usr/bin/aapt ] || [ ! -f "$framework_res" ] || ! command -v ffmpeg >/dev/null; then
  [ "$(id -u)" = 0 ] && { apt-get update -q && apt-get install -y -q aapt android-framework-res ffmpeg; } >&2 ||
    { echo "missing Debian's aapt, $framework_res or ffmpeg: apt-get install aapt android-framework-res ffmpeg" >&2; exit 1; }
fi
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
unpack() { # aar-file into-dir classes-dir
  rm -rf "$2"; mkdir -p "$2"; (cd "$2" && jar xf "$OLDPWD/$1")
  for j in "$2"/classes.jar "$2"/libs/*.jar; do [ -f "$j" ] && (cd "$3" && jar xf "$OLDPWD/$j"); done
  rm -rf "$3/META-INF"
}
for f in $t/aar-files/main/*.aar; do unpack "$f" "$t/aar/$(basename "$f" .aar)" $t/classes; done
for f in $t/aar-files/test/*.aar; do unpack "$f" "$t/aar-test/$(basename "$f" .aar)" $t/test-classes; done
# a library's res comes before the res of the libraries it builds on: the first -S wins
order="jiaozivideoplayer customactivityoncrash play-services design appcompat-v7 recyclerview-v7 cardview-v7
  coordinatorlayout swiperefreshlayout transition support-compat"
res_args=(-S src/main/res); pkgs=()
for name in $order ''; do
  for d in $t/aar/*; do
    base=${d##*/}
    if [ -n "$name" ]; then [[ $base == *"$name"* ]] || continue
    else for n in $order; do [[ $base == *"$n"* ]] && continue 2; done; fi
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  done
done
rm -f $t/app-resources.apk
extra=$(IFS=:; echo "${pkgs[*]}")
/usr/bin/aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$framework_res" "${res_args[@]}" --extra-packages "$extra" $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -J $t/generated-sources/r -F $t/app-resources.apk
[ -f $t/app-resources.apk ] || { echo "aapt wrote no $t/app-resources.apk" >&2; exit 1; }
