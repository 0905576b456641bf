#!/usr/bin/env bash
# Does for the Maven build what the Android Gradle plugin would: unpacks the AARs that
# maven-dependency-plugin copied into target/aar (their classes onto the class path through
# target/classes), links the app's resources with theirs using Debian's aapt into the resource apk
# Robolectric loads (generating the libraries' R classes), points Robolectric at it, and builds the
# stand-in native core (stubs/mcut_ffi) with gcc.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$root/target}
sources=${2:-$root/scripts/sources.txt}
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aar
work=$target/android
mkdir -p "$work/res" "$target/classes" "$target/test-classes/com/android/tools" "$target/native"
rm -rf "$target/generated-sources/aapt" && mkdir -p "$target/generated-sources/aapt"

# The build's source tree: links to the files scripts/sources.txt takes in.
rm -rf "$target/sources" && mkdir -p "$target/sources"
includes=() excludes=()
while read -r line; do
  case $line in ''|'#'*) ;; '!'*) excludes+=("${line#!}");; *) includes+=("$line");; esac
done < "$sources"
for path in "${includes[@]}"; do
  (cd "$root/src/main/java" && find "$path" -type f \( -name '*.kt' -o -name '*.java' \)) | while read -r file; do
    file=${file#./}
    for out in "${excludes[@]}"; do
      case $file in "$out"|"$out"/*) continue 2;; esac
    done
    mkdir -p "$target/sources/$(dirname "$file")"
    ln -sf "$root/src/main/java/$file" "$target/sources/$file"
  done
done

packages=()
resdirs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    if [ -d "$dir/res" ]; then
      # aapt1 rejects the <id name="x"/> shorthand.
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ -n "$pkg" ]; then
    packages+=("$pkg")
    resdirs+=(-S "$dir/res")
  fi
done

# Framework attributes newer than API 29 at their real ids, as a second framework package.
aapt package -f -x -M "$root/stubs/android-attrs/AndroidManifest.xml" -S "$root/stubs/android-attrs/res" \
  -I "$framework" -F "$work/lstar.apk"

manifest=$work/AndroidManifest.xml
sed 's/\${applicationId}/app.mcut/g' "$root/src/main/AndroidManifest.xml" > "$manifest"
# aapt1 knows the API 29 flags only: its copy drops the foreground service type "microphone" (API 30).
mkdir -p "$work/aapt" && sed 's/|microphone"/"/' "$manifest" > "$work/aapt/AndroidManifest.xml"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$work/aapt/AndroidManifest.xml" -S "$root/src/main/res" "${resdirs[@]}" "${assets[@]}" \
  -I "$framework" -I "$work/lstar.apk" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/aapt" -F "$target/resources.apk" \
  2> >(grep -v 'ResourceType W' >&2)
# The app compiles against its own hand-kept R.java, whose ids public.xml pins.
rm -f "$target/generated-sources/aapt/app/mcut/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.apk
android_custom_package=app.mcut
PROPS

if [ -d "$root/stubs/mcut_ffi" ]; then
  gcc -shared -fPIC -O1 -o "$target/native/libmcut_ffi.so" "$root"/stubs/mcut_ffi/*.c -lm
fi
