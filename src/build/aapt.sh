set -euo pipefail
B=$(cd "${1:?basedir}" && pwd)
T=${2:?targetdir}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/aapt
APK=$T/app-resources.ap_
MANIFEST=$B/src/main/AndroidManifest.xml

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }

explode_classes() { # <aar root> <dest>
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"
  done
  for j in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$2"
  done
  return 0
}
explode_classes "$T/aar/main" "$T/classes"
[ -d "$T/aar/test" ] && explode_classes "$T/aar/test" "$T/test-classes"

res_args=(); extra=()
for d in "$T"/aar/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  path=${pkg//./\/}
  [ -f "$d/classes.jar" ] || continue
  # only libraries whose code uses their own R class need one
  if unzip -p "$d/classes.jar" | grep -aF "$path/R\$" >/dev/null; then   # (no grep -q: SIGPIPE + pipefail)
    if [ -f "$B/src/main/java/$path/R.java" ]; then
      echo "aapt.sh: $pkg.R is hand-written in src/main/java, not generating it"
    else
      extra+=("$pkg")
    fi
  fi
done
extra_csv=$(IFS=:; echo "${extra[*]}")
echo "aapt.sh: --extra-packages $extra_csv"

rm -rf "$GEN"; mkdir -p "$GEN"
assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
# -S order = precedence (leftmost wins): the app first, then the libraries
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FW" \
  -S "$B/src/main/res" "${res_args[@]}" "${assets[@]}" \
  ${extra_csv:+--extra-packages "$extra_csv"} \
  -J "$GEN" -F "$APK"

mkdir -p "$T/test-classes/com/android/tools"
echo "android_resource_apk=$APK" > "$T/test-classes/com/android/tools/test_config.properties"
