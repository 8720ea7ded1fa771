#!/bin/sh
# Stand-in for the app's config server (R.string.link_sever): serves config.json, and the files beside it,
# on this machine's port 8089 with Python's own HTTP server.
cd "$(dirname "$0")" && exec python3 -m http.server 8089 --bind 127.0.0.1
