// The app-level script object that ScriptExecutor.getV8App reads. The shell calls it when the app
// comes to the foreground or goes to the background, when a push notification is opened (its text
// is in the value "Umeng_Msg") and when the network changes. Each call is handed on to the pages as
// a notification of the same name, posted in the top page, so a page listens with
// window.addNotification(name, function).
var app = new App();

function notifyPages(name, message) {
    app.execute("window.postNotification('" + name + "', '" + message + "')");
}

app.foreground = function () {
    notifyPages("foreground", "");
};

app.background = function () {
    notifyPages("background", "");
};

app.receiveRemoteNotification = function () {
    notifyPages("receiveRemoteNotification", "");
};

app.onConnectivityChange = function (type) {
    notifyPages("onConnectivityChange", type);
};
