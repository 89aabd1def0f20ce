#!/usr/bin/env python3
"""Stand-in for the temp-mail backend that the app reaches through TempMailApiService.

A small working replacement: it keeps domains, inboxes and mail in memory and serves the app's
calls (api/settings, api/domains, api/inbox...), plus POST /deliver, where mail arrives as a mail
server would hand it on, and the attachment downloads. It checks the X-App headers that
RetrofitClient sends. Python 3 standard library only; `--help` lists the settings.
"""
import argparse, json, secrets, string, threading
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
p.add_argument("--host", default="127.0.0.1")
p.add_argument("--port", type=int, default=8025, help="0 takes a free port")
p.add_argument("--domains", default="tempmail.test,inbox.test", help="comma-separated")
p.add_argument("--lifetime", type=int, default=3600, help="seconds an inbox lives")
p.add_argument("--api-key", default="YOUR_API_KEY", help="the X-App-API-Key that the app must send")
p.add_argument("--signature", help="the only X-App-Signature accepted (default: any)")
p.add_argument("--min-version", type=int, default=0, help="lower X-App-Version-Code gets 426")
p.add_argument("--update-url", default="https://updates.example/tempmail")
p.add_argument("--ads", action="store_true", help="turn ads on")
p.add_argument("--ad-provider", default="admob", help="admob, or anything else for HTML codes")
for section in ("top", "inbox", "before-message", "message-box", "popup"):
    p.add_argument(f"--ad-{section}", default="", help=f"code of the {section} ad section")
args = p.parse_args()

domains = [{"id": i + 1, "name": d} for i, d in enumerate(args.domains.split(","))]
inboxes, attachments, lock = {}, {}, threading.Lock()  # token -> inbox; id -> (name, bytes)
counter = iter(range(1, 1 << 62))


def now():
    return datetime.now(timezone.utc).replace(microsecond=0)


def settings():
    return {"ads_enabled": args.ads, "ad_provider": args.ad_provider,
            "ad_top_section_code": args.ad_top, "ad_inbox_section_code": args.ad_inbox,
            "ad_before_message_code": args.ad_before_message, "ad_message_box_code": args.ad_message_box,
            "ad_popup_enabled": bool(args.ad_popup), "ad_popup_code": args.ad_popup, "admob_app_id": "",
            "app_latest_version_code": args.min_version, "app_update_url": args.update_url,
            "app_eol_message": None}


def error(message):
    return 200, {"status": "error", "message": message}


def live_inbox(token):
    inbox = inboxes.get(token)
    return inbox if inbox and inbox["expires"] > now() else None


def create_inbox(query):
    domain_id = query.get("domain_id", [None])[0]
    domain = next((d for d in domains if str(d["id"]) == domain_id), None) if domain_id else domains[0]
    if domain is None:
        return error("Unknown domain")
    local = query.get("local_part", [""])[0].strip().lower() or "".join(
        secrets.choice(string.ascii_lowercase + string.digits) for _ in range(10))
    address = f"{local}@{domain['name']}"
    if any(i["address"] == address for i in inboxes.values() if i["expires"] > now()):
        return error("That address is already taken")
    token, expires = secrets.token_hex(16), now() + timedelta(seconds=args.lifetime)
    inboxes[token] = {"address": address, "token": token, "expires": expires, "emails": []}
    return 200, {"status": "success", "inbox": {"address": address, "token": token, "expires_at": expires.isoformat(),
                                                "expires_in_seconds": args.lifetime}}


def deliver(body, base):
    inbox = next((i for i in inboxes.values() if i["address"] == body.get("to", "").lower() and i["expires"] > now()), None)
    if inbox is None:
        return 404, {"status": "error", "message": "No such mailbox"}
    email = {"id": next(counter), "sender": body.get("from", ""), "subject": body.get("subject", ""),
             "received_at": now().isoformat(), "body": body.get("html") or body.get("text", ""), "attachments": []}
    for a in body.get("attachments", []):
        aid, data = next(counter), a.get("content", "").encode()
        attachments[aid] = (a["file_name"], data)
        email["attachments"].append({"id": aid, "file_name": a["file_name"], "size": len(data),
                                     "download_url": f"{base}attachments/{aid}/{quote(a['file_name'])}"})
    inbox["emails"].insert(0, email)
    return 200, {"status": "success", "id": email["id"]}


def api(method, parts, query):
    """parts: the path after api/, split on slashes."""
    if method == "GET" and parts == ["settings"]:
        return 200, {"status": "success", "settings": settings()}
    if method == "GET" and parts == ["domains"]:
        return 200, {"status": "success", "domains": domains}
    if method == "POST" and parts == ["inbox"]:
        return create_inbox(query)
    if len(parts) < 2 or parts[0] != "inbox":
        return 404, {"status": "error", "message": "Not found"}
    inbox = live_inbox(parts[1])
    if inbox is None:
        return error("Inbox not found or expired")
    if method == "DELETE" and len(parts) == 2:
        del inboxes[parts[1]]
        return 200, {"status": "success", "message": "Inbox deleted"}
    if parts[2:] == ["emails"] and method == "GET":
        summary = ("id", "sender", "subject", "received_at")
        return 200, {"status": "success", "emails": [{k: e[k] for k in summary} for e in inbox["emails"]]}
    email = next((e for e in inbox["emails"] if len(parts) == 4 and str(e["id"]) == parts[3]), None)
    if email is None:
        return error("Email not found")
    if method == "GET":
        return 200, {"status": "success", "email": email}
    if method == "DELETE":
        inbox["emails"].remove(email)
        return 200, {"status": "success", "message": "Email deleted"}
    return 405, {"status": "error", "message": "Method not allowed"}


class Handler(BaseHTTPRequestHandler):
    def handle_any(self):
        url = urlsplit(self.path)
        parts = [x for x in url.path.split("/") if x]
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        with lock:
            if parts[:1] == ["attachments"] and len(parts) >= 2 and parts[1].isdigit() and int(parts[1]) in attachments:
                name, data = attachments[int(parts[1])]
                return self.reply(200, data, "application/octet-stream", name)
            if parts == ["deliver"] and self.command == "POST":
                code, body = deliver(json.loads(raw or b"{}"), f"http://{self.headers['Host']}/")
            elif parts[:1] == ["api"]:
                code, body = self.check_app() or api(self.command, parts[1:], parse_qs(url.query))
            else:
                code, body = 404, {"status": "error", "message": "Not found"}
        self.reply(code, json.dumps(body).encode(), "application/json")

    def check_app(self):
        if self.headers.get("X-App-API-Key") != args.api_key or (
                args.signature and self.headers.get("X-App-Signature") != args.signature):
            return 403, {"status": "error", "message": "This copy of the app is not authorised."}
        version = self.headers.get("X-App-Version-Code", "0")
        if (int(version) if version.isdigit() else 0) < args.min_version:
            return 426, {"status": "error", "message": "This version is no longer supported. Please update.",
                         "update_url": args.update_url}
        return None

    def reply(self, code, data, content_type, file_name=None):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        if file_name:
            self.send_header("Content-Disposition", f'attachment; filename="{file_name}"')
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_DELETE = handle_any


server = ThreadingHTTPServer((args.host, args.port), Handler)
print(f"Backend stand-in on http://{args.host}:{server.server_port}/", flush=True)
server.serve_forever()
