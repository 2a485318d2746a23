#!/usr/bin/env bash
# Build and run every test from a clean checkout: Debian's aapt and framework-res.apk, then Maven.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v gcc >/dev/null; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res gcc
fi
mvn -B test "$@"
