// Stand-in for the SDK's backend, which can't be had here. Settings: HOST (default 127.0.0.1),
// STATE_PORT (default 5000), EVENTS_PORT (default 5005).
// State server: Socket.IO on STATE_PORT; it keeps the current state, and a JSON object POSTed to
// /state becomes the state and goes to every connected client as `stateChanged`.
// Events server: takes the POSTs to /events/... (JSON) and /frames/... (JPEG) on EVENTS_PORT, logs
// each as one JSON line with its path, headers, body size and, for events, the JSON received, and
// answers `ok`.
const http = require('http');
const { Server } = require('socket.io');

const host = process.env.HOST || '127.0.0.1';
const statePort = Number(process.env.STATE_PORT || 5000);
const eventsPort = Number(process.env.EVENTS_PORT || 5005);

function readBody(req, done) {
  const chunks = [];
  req.on('data', chunk => chunks.push(chunk));
  req.on('end', () => done(Buffer.concat(chunks)));
}

function reply(res, status, text) {
  res.writeHead(status, { 'content-type': 'text/plain' });
  res.end(text);
}

function parseJson(body) {
  try {
    return JSON.parse(body.toString('utf8'));
  } catch (e) {
    return undefined;
  }
}

let state = {};
const stateServer = http.createServer((req, res) => {
  if (req.method !== 'POST' || req.url !== '/state') return reply(res, 404, 'not found');
  readBody(req, body => {
    const next = parseJson(body);
    if (next === null || typeof next !== 'object' || Array.isArray(next)) return reply(res, 400, 'a JSON object is wanted');
    state = next;
    io.emit('stateChanged', state);
    console.log(JSON.stringify({ server: 'state', state }));
    reply(res, 200, 'ok');
  });
});
const io = new Server(stateServer);
io.on('connection', socket => console.log(JSON.stringify({ server: 'state', connected: socket.id })));

const eventsServer = http.createServer((req, res) => {
  const kind = req.url.split('/')[1];
  if (req.method !== 'POST' || (kind !== 'events' && kind !== 'frames')) return reply(res, 404, 'not found');
  readBody(req, body => {
    const record = { server: 'events', path: req.url, headers: req.headers, size: body.length };
    if (kind === 'events') {
      record.body = parseJson(body);
      if (record.body === undefined) return reply(res, 400, 'bad JSON');
    }
    console.log(JSON.stringify(record));
    reply(res, 200, 'ok');
  });
});

stateServer.listen(statePort, host, () => eventsServer.listen(eventsPort, host, () =>
  console.log(JSON.stringify({ listening: { host, statePort, eventsPort } }))));
