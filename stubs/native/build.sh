#!/bin/sh
# Builds the native stand-ins (stubs/native/*.c, one library each) into the folder given, with gcc:
#   sh stubs/native/build.sh OUT      (JAVA_HOME, or the javac on the PATH, gives the JNI headers)
# The Debian -dev packages they link against are installed by build/setup-tools.sh.
set -e
OUT="${1:?usage: build.sh OUT}"
SRC="$(cd "$(dirname "$0")" && pwd)"
JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$OUT"
lib() {
  name=$1; shift
  [ "$OUT/lib$name.so" -nt "$SRC/$name.c" ] && return 0
  ${CC:-gcc} -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -I/usr/include/opus \
    -o "$OUT/lib$name.so" "$SRC/$name.c" "$@"
}
lib opus_enc -lopusenc -lopus -lpthread
lib lameutil -lmp3lame
lib amrenc -lopencore-amrnb
lib speexcodec -lspeex
lib dictationdecoder -lopus -lsoxr
lib teemoutil
lib snr-lib -lm
lib sgfront -lpthread
lib sgfront_wrapper -lm -lpthread
lib nnse_wrapper
lib ssasr
lib celtlib
lib LorvevelDecoderJni
