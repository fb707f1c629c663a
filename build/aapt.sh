#!/bin/bash
# Makes R.java and the resource APK with Debian's aapt, and puts the AARs' classes on the class path.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/generated-sources/r $T/classes
res=() pkgs=() assets=()
for a in $(find $T/aar -name '*.aar'); do
    [ -d "${a%.aar}" ] || unzip -qo "$a" -d "${a%.aar}"
done
for m in $(find $T/aar -name AndroidManifest.xml | sort); do
    d=$(dirname "$m")
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -d "$d/assets" ] && assets+=(-A "$d/assets")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $T/classes
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -A src/main/assets "${assets[@]}" -J $T/generated-sources/r -F $T/resources.ap_
