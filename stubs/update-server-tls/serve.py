# Stand-in for the update server's HTTPS front: serves a folder (by default stubs/update-server)
# on 127.0.0.1:443 with the self-signed certificate for www.update-server.example in server.pem.
# The JVM trusts that certificate through truststore.p12 (password changeit), which surefire's
# argLine names.
import functools
import http.server
import os
import ssl
import sys

here = os.path.dirname(os.path.abspath(__file__))
root = sys.argv[1] if len(sys.argv) > 1 else os.path.join(here, "..", "update-server")
handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=root)
server = http.server.ThreadingHTTPServer(("127.0.0.1", 443), handler)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(os.path.join(here, "server.pem"))
server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()
