"""Small in-memory stand-in for the 同学 IM server (every path under /im/).

Used by the tests and the run command, started with
    python3 stubs/server.py --port PORT [--latest VERSION] [--notes TEXT] [--apk FILE]
                            [--rdp-user U] [--rdp-pwd P]
It binds 127.0.0.1 only, keeps everything in memory and prints `listening on PORT` when ready.

The remote-desktop part (/im/rdp/...) is a plain stand-in for the desktop gateway: it checks the
credentials it was started with and returns a PNG it generates itself.
"""
import argparse, datetime, json, queue, re, secrets, struct, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

ARGS = None
LOCK = threading.Lock()  # guards all the state below
users = {}          # name -> profile {"name", "sid"}
tokens = {}         # token -> name
streams = {}        # name -> [queue.Queue] (one per open /im/events stream)
unread = {}         # name -> {conv key -> count}
group_msgs = []     # [{"from": profile, "text", "ts"}]
p2p_msgs = {}       # frozenset({a, b}) -> [msg]
rooms = {}          # id -> {"id", "name", "host", "members": [names], "ts", "msgs"}
waiting = []        # names waiting for a match
posts = []          # wall posts, oldest first
courses = {}        # name -> [course]
reminded = set()    # (course id, date) already reminded
rdp_sessions = {}   # session -> rdp user
counter = [0]
OK = {"ok": True}

class ApiError(Exception):
    """Refusal of a call: args are (status, short Chinese reason)."""

def need(ok, status, msg):
    if not ok:
        raise ApiError(status, msg)

def next_id(prefix):  # short unique ids: r1, p2, c3 ...
    counter[0] += 1
    return prefix + str(counter[0])

def now_ms():
    return int(time.time() * 1000)

def text_of(body, key):
    v = body.get(key)
    return "" if v is None else str(v).strip()

def push(name, event, data):
    # Caller holds LOCK; every open stream of the user gets the frame.
    frame = "event: %s\ndata: %s\n\n" % (event, json.dumps(data, ensure_ascii=False))
    for q in streams.get(name, []):
        q.put(frame)

# ---- conversations ----
def resolve(me, conv):
    """Check a conversation key; return (unread key, target, message list, recipients)."""
    if conv == "group":
        return "group", "", group_msgs, list(users)
    if conv.startswith("p2p:"):
        peer = conv[4:].strip()
        need(peer and peer != me, 400, "会话不存在")
        need(peer in users, 404, "没有这个用户")
        return "p2p:" + peer, peer, p2p_msgs.setdefault(frozenset((me, peer)), []), [me, peer]
    if conv.startswith("room:"):
        room = member_room(conv[5:].strip(), me)
        return "room:" + room["id"], room["id"], room["msgs"], list(room["members"])
    raise ApiError(400, "会话不存在")

def member_room(room_id, me):
    room = rooms.get(room_id)
    need(room, 404, "房间不存在")
    need(me in room["members"], 403, "你不在这个房间")
    return room

def room_info(room):
    return {"id": room["id"], "name": room["name"], "host": room["host"], "aiIn": False,
            "members": [users[n] for n in room["members"]]}

def last(msgs, ts=0):
    return {"lastText": msgs[-1]["text"], "ts": msgs[-1]["ts"]} if msgs else {"lastText": "", "ts": ts}

def api_convs(me, body):
    mine = unread.get(me, {})
    peers, my_rooms = [], []
    for name, prof in users.items():
        msgs = p2p_msgs.get(frozenset((me, name)))
        if name != me and (name in streams or msgs):
            peers.append({**prof, "online": name in streams, **last(msgs),
                          "unread": mine.get("p2p:" + name, 0)})
    for r in rooms.values():
        if me in r["members"]:
            my_rooms.append({"id": r["id"], "name": r["name"], "host": r["host"],
                             **last(r["msgs"], r["ts"]), "unread": mine.get("room:" + r["id"], 0)})
    peers.sort(key=lambda p: -p["ts"])  # newest conversation first
    my_rooms.sort(key=lambda r: -r["ts"])
    return {"group": {**last(group_msgs), "unread": mine.get("group", 0)}, "peers": peers, "rooms": my_rooms}

def api_messages(me, body):
    key, _, msgs, _ = resolve(me, text_of(body, "conv"))
    unread.setdefault(me, {})[key] = 0
    return {"messages": list(msgs)}

def api_send(me, body):
    key, target, msgs, recipients = resolve(me, text_of(body, "conv"))
    text = text_of(body, "text")
    need(text, 400, "消息不能为空")
    msg = {"from": users[me], "text": text, "ts": now_ms()}
    msgs.append(msg)
    kind = key.split(":")[0]
    their_key = "p2p:" + me if kind == "p2p" else key  # the peer files a p2p message under the sender
    for name in recipients:
        if name != me:
            counts = unread.setdefault(name, {})
            counts[their_key] = counts.get(their_key, 0) + 1
    data = {"kind": kind, **msg}
    if kind == "p2p":
        data["to"] = target
    if kind == "room":
        data["roomId"] = target
    for name in recipients:
        push(name, "room" if kind == "room" else "message", data)
    return OK

def api_match(me, body):
    if me not in waiting:
        waiting.append(me)
    if len(waiting) >= 2:
        a, b = waiting.pop(0), waiting.pop(0)
        push(a, "matched", {"peer": users[b]})
        push(b, "matched", {"peer": users[a]})
    return OK

def api_match_cancel(me, body):
    waiting[:] = [n for n in waiting if n != me]
    return OK

# ---- rooms ----
def api_room_create(me, body):
    name = text_of(body, "name")
    need(name, 400, "房间名不能为空")
    room = {"id": next_id("r"), "name": name, "host": me, "members": [me], "ts": now_ms(), "msgs": []}
    rooms[room["id"]] = room
    return room_info(room)

def api_room_info(me, body):
    return room_info(member_room(text_of(body, "roomId"), me))

def host_room(me, body):
    room = rooms.get(text_of(body, "roomId"))
    need(room, 404, "房间不存在")
    need(room["host"] == me, 403, "只有房主可以这样做")
    return room, text_of(body, "name")

def api_room_invite(me, body):
    room, name = host_room(me, body)
    need(name in users, 404, "没有这个用户")
    if name not in room["members"]:
        room["members"].append(name)
    push(name, "rooms", {"roomId": room["id"]})
    return room_info(room)

def api_room_kick(me, body):
    room, name = host_room(me, body)
    need(name != room["host"] and name in room["members"], 400, "不能移出这个人")
    room["members"].remove(name)
    push(name, "rooms", {"roomId": room["id"]})
    return room_info(room)

# ---- wall (the author's name is never sent for anonymous posts and replies) ----
def reply_view(r):
    return {"id": r["id"], "name": "" if r["anonymous"] else r["author"], "anonymous": r["anonymous"],
            "text": r["text"], "ts": r["ts"]}

def post_view(p, me):
    return {**reply_view(p), "likes": len(p["likers"]), "liked": me in p["likers"],
            "admin": p["author"] == me, "replies": [reply_view(r) for r in p["replies"]]}

def find_post(body, author=None):
    p = next((p for p in posts if p["id"] == text_of(body, "id")), None)
    need(p, 404, "帖子不存在")
    need(author is None or p["author"] == author, 403, "只有作者可以这样做")
    return p

def api_wall(me, body):
    return {"posts": [post_view(p, me) for p in reversed(posts)]}

def api_wall_post(me, body):
    text = text_of(body, "text")
    need(text, 400, "内容不能为空")
    p = {"id": next_id("p"), "author": me, "anonymous": bool(body.get("anonymous")), "text": text,
         "ts": now_ms(), "likers": set(), "replies": []}
    posts.append(p)
    return post_view(p, me)

def api_wall_like(me, body):
    p = find_post(body)
    p["likers"] ^= {me}
    return post_view(p, me)

def api_wall_reply(me, body):
    p, text = find_post(body), text_of(body, "text")
    need(text, 400, "回复不能为空")
    r = {"id": next_id("w"), "author": me, "anonymous": bool(body.get("anonymous", False)),
         "text": text, "ts": now_ms()}
    p["replies"].append(r)
    if p["author"] != me:
        push(p["author"], "wall-reply", {"postId": p["id"], "reply": reply_view(r)})
    return post_view(p, me)

def api_wall_edit(me, body):
    p, text = find_post(body, me), text_of(body, "text")
    need(text, 400, "内容不能为空")
    p["text"] = text
    return post_view(p, me)

def api_wall_delete(me, body):
    posts.remove(find_post(body, me))
    return OK

# ---- timetable ----
def hm(s):
    """'H:MM' -> (h, m), or None when it is not a valid time."""
    m = re.fullmatch(r"(\d{1,2}):([0-5]\d)", s)
    return (int(m[1]), int(m[2])) if m and int(m[1]) < 24 else None

def find_course(me, body):
    c = next((c for c in courses.get(me, []) if c["id"] == text_of(body, "id")), None)
    need(c, 404, "课程不存在")
    return c

def api_tt(me, body):
    return {"courses": sorted(courses.get(me, []), key=lambda c: (c["day"], hm(c["start"])))}

def api_tt_add(me, body):
    c = {k: text_of(body, k) for k in ("start", "end", "title", "place", "teacher", "period")}
    day = text_of(body, "day")
    day = int(day) if day.isdecimal() else 0
    need(c["title"], 400, "课程名不能为空")
    need(1 <= day <= 7, 400, "星期应为 1 到 7")
    need(hm(c["start"]), 400, "开始时间应为 H:MM")
    c.update(id=next_id("c"), day=day, muted=False)
    courses.setdefault(me, []).append(c)
    return c

def api_tt_mute(me, body):
    c = find_course(me, body)
    c["muted"] = not c["muted"]
    return c

def api_tt_delete(me, body):
    courses[me].remove(find_course(me, body))
    return OK

def api_tt_clear(me, body):
    courses[me] = []
    return OK

def reminder_loop():
    while True:
        now = datetime.datetime.now()
        with LOCK:
            for owner, cs in courses.items():
                for c in cs:
                    for m in range(11):
                        t = now + datetime.timedelta(minutes=m)
                        if (not c["muted"] and c["day"] == t.isoweekday()
                                and hm(c["start"]) == (t.hour, t.minute) and (c["id"], t.date()) not in reminded):
                            reminded.add((c["id"], t.date()))
                            push(owner, "class-remind", {"courseId": c["id"], "title": c["title"],
                                                         "place": c["place"], "start": c["start"]})
        time.sleep(2)

# ---- remote desktop stand-in ----
def png(session):
    w, h = 320, 200
    seed = zlib.crc32(session.encode())
    bg = bytes(((seed >> 16) & 0xFF, (seed >> 8) & 0xFF, seed & 0xFF))
    bar = int(time.time() * 40) % w  # a light bar that moves with time
    row = b"\x00" + b"".join(b"\xf0\xf0\xf0" if bar <= x < bar + 16 else bg for x in range(w))

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h)) + chunk(b"IEND", b""))

def api_rdp_login(me, body):
    user = text_of(body, "user")
    need(user == ARGS.rdp_user and text_of(body, "pwd") == ARGS.rdp_pwd, 403, "用户名或密码错误")
    session = secrets.token_hex(8)
    rdp_sessions[session] = user
    return {"session": session, "status": "已连接 %s@远程桌面 · 320×200" % user}

def api_rdp_screen(me, body):
    session = text_of(body, "session")
    need(session in rdp_sessions, 403, "远程会话已结束")
    return "image/png", png(session)

def api_rdp_logout(me, body):
    rdp_sessions.pop(text_of(body, "session"), None)
    return OK

# ---- calls without a token ----
def api_login(me, body):
    name, sid = text_of(body, "name"), text_of(body, "sid")
    need(name and sid, 400, "姓名和学号不能为空")
    users[name] = {"name": name, "sid": sid}
    token = secrets.token_hex(16)
    tokens[token] = name
    return {"token": token, "name": name, "sid": sid}

def api_version(me, body):
    a, b = ARGS.latest.split("."), text_of(body, "version").split(".")
    n = max(len(a), len(b))  # missing parts are 0, and so are non-numeric ones

    def nums(parts):
        return [int(p) if p.isdecimal() else 0 for p in parts + ["0"] * (n - len(parts))]
    return {"hasUpdate": nums(a) > nums(b), "latest": ARGS.latest, "notes": ARGS.notes}

def api_apk(me, body):
    try:
        with open(ARGS.apk or "", "rb") as f:
            return "application/vnd.android.package-archive", f.read()
    except OSError:
        raise ApiError(404, "没有安装包")

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"  # one request per connection; the event stream ends when it closes

    def log_message(self, *args):
        pass

    def reply(self, status, obj=None, ctype="application/json; charset=utf-8", data=None):
        if data is None:
            data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.call({})

    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        except ValueError:
            body = None
        if isinstance(body, dict):
            self.call(body)
        else:
            self.reply(400, {"error": "请求格式不对"})

    def call(self, body):
        url = urlparse(self.path)
        name = url.path[4:] if url.path.startswith("/im/") else ""
        # /im/wall/like is served by api_wall_like, and so on.
        func = globals().get("api_" + name.replace("/", "_")) if re.fullmatch(r"[a-z]+(/[a-z]+)?", name) else None
        try:
            with LOCK:
                need(func or name == "events", 404, "没有这个接口")
                me = tokens.get(parse_qs(url.query).get("token", [""])[0])
                need(me or name in ("login", "version", "apk"), 401, "请先登录")
                if name == "events":
                    result = queue.Queue()
                    streams.setdefault(me, []).append(result)
                else:
                    result = func(me, body)
        except ApiError as e:
            return self.reply(e.args[0], {"error": e.args[1]})
        if name == "events":
            self.stream(me, result)
        elif isinstance(result, tuple):  # (content type, bytes)
            self.reply(200, ctype=result[0], data=result[1])
        else:
            self.reply(200, result)

    def stream(self, me, q):
        # No Content-Length: the stream stays open until a write fails.
        try:
            self.send_response(200)
            self.send_header("Content-Type", "text/event-stream; charset=utf-8")
            self.send_header("Cache-Control", "no-cache")
            self.end_headers()
            while True:
                try:
                    frame = q.get(timeout=15)
                except queue.Empty:
                    frame = ": ping\n\n"
                self.wfile.write(frame.encode("utf-8"))
                self.wfile.flush()
        except OSError:
            pass
        finally:
            with LOCK:
                streams[me].remove(q)
                if not streams[me]:
                    del streams[me]

def main():
    global ARGS
    ap = argparse.ArgumentParser(description="同学 IM stand-in server")
    ap.add_argument("--port", type=int, required=True)
    ap.add_argument("--latest", default="0.0.0")
    ap.add_argument("--notes", default="")
    ap.add_argument("--apk")
    ap.add_argument("--rdp-user", default="student")
    ap.add_argument("--rdp-pwd", default="123456")
    ARGS = ap.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    server.daemon_threads = True
    threading.Thread(target=reminder_loop, daemon=True).start()
    print("listening on %d" % ARGS.port, flush=True)
    server.serve_forever()

if __name__ == "__main__":
    main()
