// Stand-in for the matching server at http://chat-server.example/ (not to be had): pairs clients over socket.io
// and answers GET /keygen with the latest app version. Listens on loopback only.
// Usage: node server.js [port] [latestVersion]; port 0 (the default) takes a free one; prints "listening PORT".
var http = require('http');
var port = Number(process.argv[2] || 0);
var latestVersion = process.argv[3] || '2.0.3';

var server = http.createServer(function (req, res) {
  if (req.url.split('?')[0] === '/keygen') {
    res.writeHead(200, {'Content-Type': 'application/json'});
    res.end(JSON.stringify({updateVersion_hellochat: latestVersion}));
  } else {
    res.writeHead(404);
    res.end();
  }
});
var io = require('socket.io')(server);
var waiting = [];

// matchType "1" asks for the other gender; "0" takes anyone.
function accepts(a, b) {
  return a.matchType !== '1' || a.gender !== b.gender;
}

io.on('connection', function (socket) {
  function leave() {
    waiting = waiting.filter(function (w) { return w.socket !== socket; });
  }
  socket.on('match', function (request) {
    leave();
    var i = waiting.findIndex(function (w) {
      return w.request.appName === request.appName && accepts(w.request, request) && accepts(request, w.request);
    });
    if (i < 0) {
      waiting.push({socket: socket, request: request});
      return;
    }
    // Both get the id of the one that waited: the caller calls it, the callee sees its own id and waits.
    var callee = waiting.splice(i, 1)[0];
    var calleeId = String(callee.request.userId);
    socket.emit('news', calleeId);
    callee.socket.emit('news', calleeId);
  });
  socket.on('cancelmatch', leave);
  socket.on('leaveroom', leave);
  socket.on('disconnect', leave);
});

server.listen(port, '127.0.0.1', function () {
  console.log('listening ' + server.address().port);
});
