#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: copies src/main/java into target/build-src, less the first-commit
# files named in build-pending.txt (one path a line, relative to src/main/java; '#' starts a comment).
# The build compiles target/build-src; a file comes into the build when its line leaves the list.
set -euo pipefail
base=$1
out=$2/build-src
rm -rf "$out"; mkdir -p "$out"
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$2/all-sources.txt"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$base/build-pending.txt" | sort -u > "$2/pending-sources.txt"
comm -23 "$2/all-sources.txt" "$2/pending-sources.txt" > "$2/build-sources.txt"
(cd "$base/src/main/java" && tar -cf - -T "$2/build-sources.txt") | (cd "$out" && tar -xf -)
echo "build set: $(wc -l < "$2/build-sources.txt") of $(wc -l < "$2/all-sources.txt") first-commit sources"
