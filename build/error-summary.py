"""Counts compile errors (kotlinc, javac) in a Maven log, per folder and per file: error-summary.py LOG READY_SRC_PREFIX"""
import collections, re, sys

log, prefix = sys.argv[1], sys.argv[2]
pat = re.compile(r"^\[ERROR\] (?:e: )?(?:file://)?(/\S+?\.(?:kt|java))[:\[]")
files = collections.Counter()
seen = set()
for line in open(log, errors="replace"):
    m = pat.match(line)
    if m and line in seen:
        continue
    seen.add(line)
    if m:
        path = m.group(1)
        files[path.split(prefix, 1)[-1]] += 1
folders = collections.Counter()
for f, n in files.items():
    folders[f.rsplit("/", 1)[0]] += n
print(f"errors: {sum(files.values())} in {len(files)} files")
if not files and "BUILD SUCCESS" not in open(log, errors="replace").read():
    print("no compile errors parsed, but the build did not succeed: read the log")
print("\n== per folder")
for d, n in sorted(folders.items(), key=lambda x: (-x[1], x[0])):
    print(f"{n:7d}  {d}")
print("\n== per file")
for f, n in sorted(files.items(), key=lambda x: (-x[1], x[0])):
    print(f"{n:7d}  {f}")
