#!/usr/bin/env bash
# Start the app under Robolectric as a phone and Unity would; commands come from standard input.
set -euo pipefail
cd "$(dirname "$0")"
exec mvn -q -B test-compile exec:exec@start "$@"
