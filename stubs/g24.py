#!/usr/bin/env python3
# Stand-in for the GSM module (a Motorola G24), not the device: a pseudo-terminal at PATH answering
# the AT commands that sms.G24 sends; prints them (but AT+CMGL) and each SMS sent.
# Usage: g24.py PATH OPERATOR SIGNAL REGISTRATION [NUMBER:TEXT ...]; more SMS come on stdin.
import os, pty, re, sys, threading, time, tty

path, operator, signal, reg = sys.argv[1:5]
lock = threading.Lock()
inbox, state = {}, {'next': 1, 'codec': None}

def add(line):
   with lock:
      inbox[state['next']] = line.strip().split(':', 1)
      state['next'] += 1

def enc(s):
   return s.encode(state['codec']).hex().upper() if state['codec'] else s

def dec(s):
   return bytes.fromhex(s).decode(state['codec']) if state['codec'] else s

def answer(c):
   m = re.match(r'AT\+CSCS="(IRA|GSM|UTF8|UCS2)"$', c)
   if m:  # UTF8 as util.UTF8: two hex digits a character
      state['codec'] = {'UCS2': 'utf-16-be', 'UTF8': 'latin-1'}.get(m.group(1))
   if m or c in ('AT', 'AT+CMGF=1', 'ATE0'):
      return ''
   if c in ('AT+COPS?', 'AT+CSQ', 'AT+CREG?'):
      return {'AT+COPS?': '+COPS: 0,0,"%s"' % enc(operator), 'AT+CSQ': '+CSQ: %s,99' % signal,
         'AT+CREG?': '+CREG: 0,' + reg}[c] + '\r\n'
   with lock:
      if c.startswith('AT+CMGL'):
         return ''.join('+CMGL: %d,"REC UNREAD","%s",,"26/12/17,10:00:00-12"\r\n%s\r\n'
            % (i, enc(n), enc(t)) for i, (n, t) in sorted(inbox.items()))
      m = re.match(r'AT\+CMGD=(\d+)$', c)
      return '' if m and inbox.pop(int(m.group(1)), None) else None

def serve():
   buf, number = b'', None
   while True:
      buf += os.read(master, 4096)
      while number and b'\x1a' in buf or not number and b'\r' in buf:
         if number:
            text, buf = buf.split(b'\x1a', 1)
            print('SMS a %s: %s' % (number, dec(text.decode())), flush=True)
            number = None
            os.write(master, b'\r\n+CMGS: 1\r\n\r\nOK\r\n')
            continue
         line, buf = buf.split(b'\r', 1)
         cmd = line.decode().strip()
         if cmd and not cmd.startswith('AT+CMGL'):
            print('<- ' + cmd, flush=True)
         m = re.match(r'AT\+CMGS="(\w*)"$', cmd)
         if m:
            number = dec(m.group(1))
            os.write(master, b'\r\n> ')
         elif cmd:
            r = answer(cmd.upper())
            os.write(master, b'\r\nERROR\r\n' if r is None else ('\r\n' + r + ('\r\n' if r else '') + 'OK\r\n').encode())

for s in sys.argv[5:]:
   add(s)
master, slave = pty.openpty()
tty.setraw(slave)
if os.path.lexists(path):
   os.remove(path)
os.symlink(os.ttyname(slave), path)
threading.Thread(target=serve, daemon=True).start()
print('G24 stand-in listo en ' + path, flush=True)
for line in sys.stdin:
   if ':' in line:
      add(line)
time.sleep(10 ** 9)
