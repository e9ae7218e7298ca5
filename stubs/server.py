#!/usr/bin/env python3
"""Stand-in for the Selteto backend, which can't be had: the REST account API under Account/ and the
ASP.NET SignalR 2 chat hub ChatHub at signalr/ (long-polling transport, the one the app's services use).
State is kept in memory. Usage: python3 stubs/server.py PORT [PUBLIC_ROOM ...]   (rooms default to Lobby)
Listens on 127.0.0.1 only."""
import base64
import json
import queue
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

COOKIE_NAME = "auth"
POLL_SECONDS = 5          # a long poll is answered empty after this (the client reads for 15 s at most);
                          # each answer is a heartbeat for the client's keep-alive monitor

lock = threading.RLock()
users = {}                # user name -> {"Password", "Profile": {...}, "Avatar": bytes or None}
sessions = {}             # auth cookie value -> user name
comments = []             # {"Id", "UserName", "OnProfileUser", "ChatData", "CommentDateTime"}
rooms = {}                # room name -> list of messages
public_rooms = []
connections = {}          # connection token -> {"user", "queue", "rooms", "message_id"}
next_id = [1]


def reply(status, message, **fields):
    return dict(Status="0" if status else "1", Message=message, **fields)


def avatar_path(name):
    return "Avatar/" + name if users[name]["Avatar"] else None


# ---- REST: Account/<action>, form fields in, JSON out ----

def register(f):
    name = f.get("UserName", "")
    if f.get("Password") != f.get("ConfirmPassword"):
        return reply(False, "The password and confirmation password do not match")
    if name in users:
        return reply(False, "User name %s is already taken" % name)
    profile = {"DisplayName": f.get("DisplayName") or name, "Mobile": f.get("Mobile", ""),
               "Email": f.get("Email", ""), "Gender": "", "DOB": "", "Description": "",
               "ReceiveAlert": "", "IsPrivateChats": "", "Comments": ""}
    users[name] = {"Password": f["Password"], "Profile": profile, "Avatar": None}
    store_avatar(name, f.get("Avatar"))
    return reply(True, "User %s registered" % name)


def store_avatar(name, data):
    if data:
        users[name]["Avatar"] = base64.b64decode(data)


def login(f):
    name = f.get("UserName", "")
    if name not in users or users[name]["Password"] != f.get("Password"):
        return reply(False, "Invalid user name or password"), None
    token = secrets.token_hex(16)
    sessions[token] = name
    return reply(True, "Welcome " + users[name]["Profile"]["DisplayName"]), token


def forgot_password(f):
    name = f.get("UserName", "")
    if name not in users:
        return reply(False, "No user named %s" % name)
    return reply(True, "Password reset instructions sent for %s" % name)


def get_profile(f):
    name = f.get("UserName", "")
    if name not in users:
        return reply(False, "No user named %s" % name)
    return reply(True, "", Avatar=avatar_path(name), **users[name]["Profile"])


def edit(f):
    name = f.get("UserName", "")
    if name not in users:
        return reply(False, "No user named %s" % name)
    for key, value in f.items():
        if key == "Avatar":
            store_avatar(name, value)
        elif key != "UserName":
            users[name]["Profile"][key] = value
    return reply(True, "Profile updated")


def get_comments(f):
    name = f.get("OnProfileUser", "")
    if name not in users:
        return reply(False, "No user named %s" % name, Data=[])
    profile = users[name]["Profile"]
    data = [c for c in comments if c["OnProfileUser"] == name]
    return reply(True, "", Avatar=avatar_path(name), DOB=profile["DOB"], Gender=profile["Gender"], Data=data)


def set_comments(f):
    name = f.get("OnProfileUser", "")
    if name not in users or f.get("UserName") not in users:
        return reply(False, "No such user")
    comments.append({"Id": next_id[0], "UserName": f["UserName"], "OnProfileUser": name,
                     "ChatData": f.get("ChatData", ""), "CommentDateTime": time.strftime("%Y-%m-%d %H:%M:%S")})
    next_id[0] += 1
    return reply(True, "Comment added")


def del_comm(f):
    found = [c for c in comments if str(c["Id"]) == f.get("Id")]
    if not found:
        return reply(False, "No comment %s" % f.get("Id"))
    comments.remove(found[0])
    return reply(True, "Comment deleted")


def del_token(f):
    name = f.get("UserName", "")
    for token in [t for t, n in sessions.items() if n == name]:
        del sessions[token]
    return reply(True, "Logged out")


ACTIONS = {"Register": register, "ForgotPassword": forgot_password, "GetProfile": get_profile, "Edit": edit,
           "GetComments": get_comments, "SetComments": set_comments, "DelComm": del_comm, "DelToken": del_token}


# ---- SignalR 2 (protocol 1.3), hub ChatHub ----

def push(connection, message):
    connection["queue"].put(message)


def hub_invoke(connection, method, args):
    user = connection["user"]
    if method == "Join":
        connection["rooms"].add(args[0])
        rooms.setdefault(args[0], [])
    elif method == "GetMessageHistory":
        return rooms.get(args[0], [])
    elif method == "Send":
        room, text = args
        message = {"From": users[user]["Profile"]["DisplayName"], "SenderUserName": user, "Content": text}
        rooms.setdefault(room, []).append(message)
        for other in connections.values():
            if room in other["rooms"]:
                push(other, {"H": "ChatHub", "M": "newMessage", "A": [message]})
    elif method == "GetRooms":
        return list(public_rooms)
    elif method == "CreatePrivateRoom":
        room = "private:" + ":".join(sorted([user, args[0]]))
        rooms.setdefault(room, [])
        return room
    else:
        raise KeyError(method)
    return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, code, body, content_type="application/json", headers=()):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        for header in headers:
            self.send_header(*header)
        self.end_headers()
        self.wfile.write(data)

    def form(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode()
        return {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}

    def session_user(self):
        for part in (self.headers.get("Cookie") or "").split(";"):
            name, _, value = part.strip().partition("=")
            if name == COOKIE_NAME and value in sessions:
                return sessions[value]
        return None

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.startswith("/signalr/"):
            return self.signalr(url, {})
        name = url.path[len("/Avatar/"):]
        with lock:
            image = users[name]["Avatar"] if url.path.startswith("/Avatar/") and name in users else None
        if image:
            return self.send(200, image, "image/png" if image[:4] == b"\x89PNG" else "image/jpeg")
        self.send(404, b"", "text/plain")

    def do_POST(self):
        url = urlsplit(self.path)
        if url.path.startswith("/signalr/"):
            return self.signalr(url, self.form())
        action = url.path[len("/Account/"):]
        fields = self.form()
        with lock:
            if action == "Login":
                body, token = login(fields)
                headers = [("Set-Cookie", "%s=%s; path=/" % (COOKIE_NAME, token))] if token else []
                return self.send(200, body, headers=headers)
            if url.path.startswith("/Account/") and action in ACTIONS:
                return self.send(200, ACTIONS[action](fields))
        self.send(404, reply(False, "Not found"))

    def signalr(self, url, fields):
        action = url.path[len("/signalr/"):]
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        with lock:
            user = self.session_user()
            if user is None:
                return self.send(401, b"", "text/plain")
            if action == "negotiate":
                token = secrets.token_hex(16)
                connections[token] = {"user": user, "queue": queue.Queue(), "rooms": set(), "message_id": 0}
                return self.send(200, {"Url": "/signalr", "ConnectionToken": token, "ConnectionId": token,
                                       "KeepAliveTimeout": 4.0 * POLL_SECONDS, "DisconnectTimeout": 30.0, "TryWebSockets": False,
                                       "ProtocolVersion": "1.3", "TransportConnectTimeout": 5.0,
                                       "LongPollDelay": 0.0})
            connection = connections.get(query.get("connectionToken"))
            if connection is None or connection["user"] != user:
                return self.send(400, b"", "text/plain")
            if action == "connect":
                return self.send(200, {"C": str(connection["message_id"]), "S": 1, "M": []})
            if action == "send":
                call = json.loads(fields["data"])
                try:
                    result = {"I": call["I"], "R": hub_invoke(connection, call["M"], call.get("A", []))}
                except (KeyError, ValueError, IndexError) as e:
                    result = {"I": call["I"], "E": "Hub method failed: %s" % e}
                return self.send(200, result)
            if action == "abort":
                connections.pop(query["connectionToken"], None)
                return self.send(200, b"", "text/plain")
        if action in ("poll", "reconnect"):
            messages = []
            try:
                messages.append(connection["queue"].get(timeout=POLL_SECONDS))
                while True:
                    messages.append(connection["queue"].get_nowait())
            except queue.Empty:
                pass
            with lock:
                connection["message_id"] += len(messages)
                return self.send(200, {"C": str(connection["message_id"]), "M": messages})
        self.send(404, b"", "text/plain")

    def log_message(self, fmt, *args):
        pass


def main():
    port = int(sys.argv[1])
    public_rooms.extend(sys.argv[2:] or ["Lobby"])
    for room in public_rooms:
        rooms[room] = []
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print("Selteto stand-in backend on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
