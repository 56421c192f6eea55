#!/usr/bin/env bash
# Installs what the build needs from Debian where it is missing: aapt, framework-res.apk, unzip.
set -euo pipefail
if command -v aapt >/dev/null && command -v unzip >/dev/null \
        && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
    exit 0
fi
sudo=""
if [ "$(id -u)" -ne 0 ]; then sudo=sudo; fi
$sudo apt-get update -qq
$sudo apt-get install -y -qq aapt android-framework-res unzip
