#!/usr/bin/env bash
# Puts the classes of every AAR that Maven resolved (the list comes from dependency:build-classpath)
# into target/classes, and builds R and the resources apk from src/main/res and the AARs' res with
# Debian's aapt.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

need=()
command -v aapt >/dev/null || need+=(aapt)
command -v unzip >/dev/null || need+=(unzip)
[ -f $framework ] || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi

mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
resources=()
packages=()
IFS=: read -ra aars < "$1" || true
for aar in "${aars[@]}"; do
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
        done
        # aapt1 does not read <id name="x"/> in values files.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' \
                -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
        fi
    fi
    if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

# R is generated only for the library packages whose classes read it.
read_r=$(grep -raho '[A-Za-z0-9_/]*/R\$' "$target/classes" --include='*.class' | sed 's|/R\$$||; s|/|.|g' | sort -u)
extra=()
for pkg in "${packages[@]}"; do
    if grep -qxF "$pkg" <<<"$read_r"; then extra+=("$pkg"); fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I $framework \
    -S "$base/src/main/res" "${resources[@]}" -A "$base/src/main/assets" \
    -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${extra[*]}")" \
    -F "$target/resources.ap_"
