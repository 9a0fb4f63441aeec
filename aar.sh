#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after copy-dependencies put every AAR in target/aar.
#  1. each AAR's classes.jar and libs/*.jar -> target/classes (on both the compile and the test class path)
#  2. aapt: target/resources.apk (app res + every AAR's res) for Robolectric, and the R classes, compiled into
#     target/classes: a full R for the app package and for each package in EXTRA_R, and for each AAR an R of
#     the symbols its R.txt lists, with the ids of the final resource table (what AGP does for libraries).
#  3. OpenCV's native library for this machine -> target/native/libopencv_java4.so (System.loadLibrary("opencv_java4")).
#  Then Maven copies src/main/java and stubs/ into target/src, less the pom's excludes, and compiles that.
set -euo pipefail
# other packages of the app whose code uses their own R
EXTRA_R=${EXTRA_R:-com.example.lanrivik_app com.example.lanrivik_material com.lanrivik.plugins com.lanrivik.plugins.ljg_audio com.raldetro.lanrivik_card com.tencent.liteav.demo.player com.tencent.liteav.demo.superplayer}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $FRAMEWORK ] ||
  { echo "aar.sh needs: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
T=target; U=$T/aar-unpacked; GEN=$T/generated-sources/r
rm -rf "$U" "$GEN" $T/src; mkdir -p "$U" "$GEN" $T/classes $T/native
res=()
for aar in $T/aar/*.aar; do
  d=$U/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
# Two AARs holding one class = two versions of one library (e.g. an old AAR beside its KMP '-android' successor)
dups=$(for d in "$U"/*/; do [ -f "$d/classes.jar" ] && unzip -Z1 "$d/classes.jar" '*.class' 2>/dev/null; done | sort | uniq -d | sed -n 1,3p)
[ -z "$dups" ] || echo "WARNING aar.sh: classes in more than one AAR (exclude or pin one version): $dups" >&2
# AAR res is written for aapt2 and a newer android.jar; make Debian's aapt (v1, framework API 29) accept it:
# <id name=x/> -> <item type="id" name=x/>; no format= on android: attrs in styleables; drop android:lStar (API 31)
find "$U" -path '*/res/values*' -name '*.xml' -print0 | xargs -0r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' -e '/android:lStar/d'
find "$U" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0r sed -i 's#"@id/#"@+id/#g'   # aapt v1: no forward @id
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) ${EXTRA_R:+--extra-packages ${EXTRA_R// /:}} \
  -J "$GEN" --output-text-symbols $T -F $T/resources.apk
for d in "$U"/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  [ -n "$pkg" ] && [ ! -f "$GEN/${pkg//.//}/R.java" ] || continue
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" 'NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    ($2 " " $3) in val { body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[$2 " " $3] ";\n"; next }
    # android:lStar was dropped above: its styleable index is that of the lStar of the library (read the same way)
    $3 ~ /_android_lStar$/ { k = $3; sub(/_android_lStar$/, "_lStar", k)
      if (($2 " " k) in val) body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[$2 " " k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (t in body) print "  public static final class " t " {\n" body[t] "  }"; print "}" }' \
    $T/R.txt "$d/R.txt" > "$GEN/${pkg//.//}/R.java"
done
javac -nowarn -Xlint:-options -encoding UTF-8 --release 8 -d $T/classes $(find "$GEN" -name R.java)
case $(uname -m) in aarch64|arm64) arch=ARMv8;; *) arch=x86_64;; esac
unzip -p ${M2_REPO:-~/.m2/repository}/org/openpnp/opencv/4.9.0-0/opencv-4.9.0-0.jar \
  nu/pattern/opencv/linux/$arch/libopencv_java490.so > $T/native/libopencv_java4.so
