// The app's pages call the app through its bridge object JgApp; the app answers through Jg.
var Jg = {
    callbacks: {},
    // the app's answer to a call that carried this uuid
    CallbackEvent: function (uuid, result) {
        var callback = Jg.callbacks[uuid];
        delete Jg.callbacks[uuid];
        if (callback) callback(result);
    },
    // an event the app tells the page about (login, post)
    FireEvent: function (event, data) {
        if (Jg.onEvent) Jg.onEvent(event, data);
    },
    // calls a bridge method whose first argument is the uuid of its answer
    call: function (method, args, callback) {
        var uuid = 'cb' + new Date().getTime() + Math.floor(Math.random() * 1000);
        Jg.callbacks[uuid] = callback;
        JgApp[method].apply(JgApp, [uuid].concat(args));
    },
    // a parameter of the page's address (#name=value or ?name=value)
    param: function (name) {
        var m = new RegExp('[#&?]' + name + '=([^&]*)').exec(location.search + location.hash);
        return m ? decodeURIComponent(m[1]) : '';
    },
    open: function (name, url) {
        JgApp.openWin(JSON.stringify({name: name, url: encodeURIComponent(url)}));
    },
    share: function (title, text) {
        JgApp.UIShare(JSON.stringify({title: title, url: location.href, text: text}));
    },
    // the user as the app keeps it, or a login first
    user: function (show) {
        if (JgApp.isLogin()) {
            Jg.call('getUserInfo', [true], function (user) { show(user ? JSON.parse(user) : null); });
        } else {
            Jg.call('UILogin', [], function (failed) { if (!failed) Jg.user(show); });
        }
    }
};
