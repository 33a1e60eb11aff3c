#!/usr/bin/env bash
# Android resource step for the Maven build (called by exec-maven-plugin in generate-sources).
#  1. explodes every AAR that Maven resolved (lists written by dependency:build-classpath)
#  2. puts each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs)
#     or target/test-classes (test-only AARs, e.g. androidx.test:monitor from Robolectric)
#  3. rewrites the few AAPT2-only resource constructs that aapt v1 rejects
#  4. runs aapt v1 once: the app's R.java and the resource apk (compiled res + resources.arsc +
#     binary manifest + assets) that Robolectric loads in binary resources mode
#  5. writes an R class for every AAR package (stubs over the app's R, see the end), but for
#     androidx.cardview, whose R.java the sources hold with fixed ids (pinned in res/values/public.xml)
# An AAR built on the old support library is moved to AndroidX by jarjar with jetify.rules.
# Needs: bash, GNU sed, unzip (or the JDK's jar), Debian packages aapt + android-framework-res.
set -euo pipefail

BASEDIR=$1          # ${project.basedir}
OUT=$2              # ${project.build.directory}
APP_PACKAGE=$3      # com.valrebex.lock.book.password.secret
AAPT=${AAPT:-aapt}
R_MODE=${ANDROID_R_MODE:-stub}   # stub: small per-library R subclasses; full: aapt --extra-packages
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

MAIN_LIST=$OUT/aar/main.classpath   # compile+runtime scope AARs, in Maven's resolution order
ALL_LIST=$OUT/aar/all.classpath     # + test scope AARs
EXPLODED=$OUT/aar/exploded
GEN=$OUT/generated-sources/aapt
APK=$OUT/android/resources.ap_
ASSETS=$OUT/android/assets

for f in "$MAIN_LIST" "$ALL_LIST"; do
  [ -f "$f" ] || { echo "android-res.sh: $f missing (written by dependency:build-classpath in initialize)" >&2; exit 1; }
done

rm -rf "$EXPLODED" "$GEN" "$ASSETS"
mkdir -p "$EXPLODED" "$GEN" "$ASSETS" "$OUT/classes" "$OUT/test-classes" "$(dirname "$APK")"

# unzip is much faster than the JDK's jar tool (one JVM start per archive); either works
if command -v unzip >/dev/null; then
  extract() { unzip -q -o "$1" -d "$2"; }
else
  extract() { (cd "$2" && jar xf "$1"); }
fi

split() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN_AARS < <(split "$MAIN_LIST")
mapfile -t ALL_AARS < <(split "$ALL_LIST")

is_main() { local a; for a in "${MAIN_AARS[@]}"; do [ "$a" = "$1" ] && return 0; done; return 1; }

# AAR classes are unpacked into target/classes: when the set of AARs changed since the last run,
# start from empty output dirs so classes of removed or downgraded AARs do not linger.
STAMP=$OUT/aar/unpacked.list
if [ -f "$STAMP" ] && ! cat "$MAIN_LIST" "$ALL_LIST" | cmp -s - "$STAMP"; then
  rm -rf "$OUT/classes" "$OUT/test-classes"
  mkdir -p "$OUT/classes" "$OUT/test-classes"
fi

RES_ARGS=()
PACKAGES=()
for aar in "${ALL_AARS[@]}"; do
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  mkdir -p "$dir"
  extract "$aar" "$dir"
  if is_main "$aar"; then dest=$OUT/classes; else dest=$OUT/test-classes; fi
  if unzip -l "$dir/classes.jar" 'android/support/*' >/dev/null 2>&1; then
    java -cp "$OUT/tools/*" org.pantsbuild.jarjar.Main process "$BASEDIR/build-support/jetify.rules" "$dir/classes.jar" "$dir/jetified.jar"
    mv "$dir/jetified.jar" "$dir/classes.jar"
  fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then extract "$j" "$dest"; rm -f "$dest/META-INF/MANIFEST.MF"; fi
  done
  is_main "$aar" || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && PACKAGES+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 compatibility (semantics unchanged):
    #  <id name="x"/>                      -> <item type="id" name="x"/>       (savedstate, lifecycle >= 2.3)
    #  <attr format=".." name="android:x"/> -> <attr name="android:x"/>        (constraintlayout 2.x)
    #  ="@id/x" forward reference in XML   -> ="@+id/x"                        (material >= 1.3 layouts)
    find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    find "$dir/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -E 's#="@id/#="@+id/#g'
    RES_ARGS+=(-S "$dir/res")
  fi
  if [ -d "$dir/assets" ]; then cp -R "$dir/assets/." "$ASSETS/"; fi
done
cat "$MAIN_LIST" "$ALL_LIST" > "$STAMP"

# app assets last so they win over library assets
if [ -d "$BASEDIR/src/main/assets" ]; then cp -R "$BASEDIR/src/main/assets/." "$ASSETS/"; fi

EXTRA=()
if [ "$R_MODE" = full ] && [ ${#PACKAGES[@]} -gt 0 ]; then
  EXTRA=(--extra-packages "$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)")
fi
CMD=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
  -M "$BASEDIR/src/main/AndroidManifest.xml"
  -S "$BASEDIR/src/main/res" "${RES_ARGS[@]}"
  -A "$ASSETS"
  -I "$FRAMEWORK_RES"
  -J "$GEN" "${EXTRA[@]}"
  -F "$APK")
printf '%q ' "${CMD[@]}" > "$OUT/android/aapt-command.txt"
if ! "${CMD[@]}" > "$OUT/android/aapt.log" 2>&1; then
  cat "$OUT/android/aapt.log" >&2
  echo "android-res.sh: aapt failed; command in $OUT/android/aapt-command.txt" >&2
  exit 1
fi

# R classes for the AAR packages. One aapt link assigns every id, so each library's R is the
# app's R: tiny subclasses make the JVM resolve androidx.appcompat.R$attr.foo (AAR bytecode reads
# library R fields with getstatic, never inlined) to com.valrebex.lock.book.password.secret.R$attr.foo.
# (ANDROID_R_MODE=full uses aapt's own --extra-packages p1:p2:... instead: a full copy of R per
#  package, ~40 x 2 MB of source here, ~5 s more aapt and ~15 s more javac; use it if some library
#  looks up its R fields with getDeclaredField.)
[ "$R_MODE" = full ] && exit 0
APP_R=$GEN/${APP_PACKAGE//.//}/R.java
sed -i -E 's/^( *)public static final class ([A-Za-z_0-9]+) \{/\1public static class \2 {/' "$APP_R"
TYPES=$(sed -n -E 's/^ *public static class ([A-Za-z_0-9]+) \{.*/\1/p' "$APP_R")
for pkg in $(printf '%s\n' "${PACKAGES[@]}" | sort -u | grep -vx androidx.cardview); do
  f=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$f")"
  {
    echo "package $pkg;"
    echo "/** Generated by android-res.sh: ids are shared with $APP_PACKAGE.R (single aapt link). */"
    echo "public final class R {"
    echo "  private R() {}"
    for t in $TYPES; do
      echo "  public static final class $t extends $APP_PACKAGE.R.$t { private $t() {} }"
    done
    echo "}"
  } > "$f"
done
