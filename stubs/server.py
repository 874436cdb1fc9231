"""Stand-in for the reseller's API server: keeps data.json in memory and answers the app's posts.
Run: python3 stubs/server.py PORT (0: any free)."""
import json, os, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

data = json.load(open(os.path.join(os.path.dirname(__file__), "data.json")))
vouchers = {v["id"]: v for v in data["vouchers"]}
transactions = {t["id"]: t for t in data["transactions"]}

def fail(message):
    return {"success": False, "message": message}

def api_transactions(form):
    return {"success": True, "results": list(transactions.values())}

def api_transaction(form):
    t = transactions.get(form["id"])
    return {"success": True, "transaction": t} if t else fail("Transaction not found")

def api_vouchers(form):
    v = vouchers.get(form["id"])
    return {"success": True, "vouchers_by_id": {"success": True, "results": [v]} if v else fail("Voucher not found")}

def api_payment(form):
    transactions[form["id"]].update(paid_amount=form["paid_amount"], payment=form["status"])
    return {"success": True, "message": "Payment saved"}

def api_submit(form):
    t = transactions[form["id"]]
    if t["status"] == "submitted":
        return fail("Transaction already submitted")
    t.update(status="submitted", data=form.get("data"))
    return {"success": True, "message": "Transaction submitted"}

def api_order(form):
    if not form["destination"]:
        return fail("Destination is required")
    v = vouchers[int(form["voucher_id"])]
    t = dict(id=max(transactions) + 1, voucher_id=v["id"], destination=form["destination"],
             customer_name=form["customer_name"], price=v["price"], paid_amount=0, status="open")
    transactions[t["id"]] = t
    return {"success": True, "id": t["id"]}

class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        form = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        body = json.dumps(globals()["api_" + self.path[1:]](form)).encode()
        self.send_response(200)
        self.end_headers()
        self.wfile.write(body)

server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
print(server.server_port, flush=True)
server.serve_forever()
