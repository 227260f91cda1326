#!/bin/sh
# The all-sources report: compiles every source under src/main/java, pending ones included, in a build
# folder of its own, and prints the compile errors per folder and per file. It never fails.
#   sh build/all-sources-report.sh [output folder]      (default target/report; the full log is OUT/compile.log)
cd "$(dirname "$0")/.."
OUT="${1:-target/report}"
mkdir -p "$OUT"
OUT="$(cd "$OUT" && pwd)"
: > "$OUT/none-pending.txt"
mvn -B compile -Dbuild.dir="$OUT/build" -Dpending.sources="$OUT/none-pending.txt" > "$OUT/compile.log" 2>&1
python3 build/error-summary.py "$OUT/compile.log" "$OUT/build/ready-src/" | tee "$OUT/summary.txt"
exit 0
