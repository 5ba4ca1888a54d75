#!/bin/sh
# Unpacks the AAR dependencies, puts their classes on the build output, and compiles all
# resources with Debian's aapt into R.java and the resource package Robolectric loads.
# Support-library AARs give classes and an R class only: their resources repeat AndroidX's.
set -e
T=target
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d" && (cd "$d" && jar xf "../../../$f")
  [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "../../$d/classes.jar")
  # aapt v1 reads <item type="id"> but not the newer <id> tag
  [ -f "$d/res/values/values.xml" ] && sed -i 's#<id name=#<item type="id" name=#g' "$d/res/values/values.xml"
done
res=""
for d in $T/aar/*/; do
  case "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)" in android.support.*) continue;; esac
  [ -d "$d/res" ] && res="$res -S $d/res"
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "com.stripe.android:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/*/AndroidManifest.xml | sort -u | paste -sd: -)"
