#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after the AARs and the apklib are copied
# to target/libs. Maven puts neither on a class path, so this unpacks them: the AARs' classes.jar
# into target/classes (test AARs into target/test-classes), the apklib's src/ for javac (see the
# build-helper entry in pom.xml). Then aapt makes R for the app and each library, and the resource
# apk that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
target=$root/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # archive, folder its classes.jar goes to; leaves $dir at the unpacked archive
    dir=$target/unpacked/$(basename "${1%.*}")
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$1")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$2" && jar xf "$dir/classes.jar")
    fi
}

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for lib in "$target"/libs/test/*; do unpack "$lib" "$target/test-classes"; done

res_args=()
packages=()
for lib in "$target"/libs/main/*; do
    unpack "$lib" "$target/classes"
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=net.melberio.study.chineseeng
EOF
