#!/usr/bin/env bash
# Start the app under Robolectric as a phone and Unity would; commands come from standard input.
set -euo pipefail
cd "$(dirname "$0")"
# Maven reads its own standard input while the app starts: it gets none, and the start reads this
# shell's input through descriptor 3, so that every line and the end of input reach it.
exec 3<&0
exec mvn -q -B test-compile exec:exec@start -Dstart.input=/proc/$$/fd/3 "$@" </dev/null
