/*
 * Page side of the app's JS bridge, loaded by the light-app web views (BridgeScriptInjector).
 *
 * cloudhub calls:  CloudHubJSBridge.invoke('ns.fn', params, callback)
 *   sends  cloudhub://ns:callbackId/fn?encodeURIComponent(JSON.stringify(params))  through prompt();
 *   the app answers CloudHubJSBridge.callback(callbackId, {success, error, errorCode, data}).
 * events:          CloudHubJSBridge.on(name, handler), CloudHubJSBridge.off(name, handler)
 *   the app fires  CloudHubJSBridge.trigger(name, data).
 * xuntong calls:   XuntongJSBridge.call('fn', params, callback)
 *   sends  xuntong:fn:callbackId:encodeURIComponent(JSON.stringify(params))  through prompt();
 *   the app answers XuntongJSBridge.handleMessageFromXT(callbackId, {success, error, errorCode, data}).
 */
(function (window) {
    if (window.CloudHubJSBridge) {
        return;
    }

    var nextId = 1;
    var callbacks = {};
    var handlers = {};

    // A callback stays registered: operations that keep their callback answer more than once.
    function register(callback) {
        var id = nextId++;
        if (typeof callback === 'function') {
            callbacks[id] = callback;
        }
        return id;
    }

    function parse(result) {
        if (typeof result === 'string') {
            try {
                return JSON.parse(result);
            } catch (e) {
                return result;
            }
        }
        return result;
    }

    function answer(callbackId, result) {
        var callback = callbacks[callbackId];
        if (!callback) {
            return;
        }
        var res = parse(result);
        if (res && typeof res.success === 'string') {
            res.success = res.success === 'true';
        }
        callback(res);
    }

    function encode(params) {
        return encodeURIComponent(JSON.stringify(params === undefined || params === null ? {} : params));
    }

    var CloudHubJSBridge = {
        invoke: function (name, params, callback) {
            var dot = name.lastIndexOf('.');
            var ns = dot < 0 ? '' : name.substring(0, dot);
            var fn = dot < 0 ? name : name.substring(dot + 1);
            var id = register(callback);
            window.prompt('cloudhub://' + ns + ':' + id + '/' + fn + '?' + encode(params));
            return id;
        },
        callback: function (callbackId, result) {
            answer(callbackId, result);
        },
        on: function (name, handler) {
            (handlers[name] = handlers[name] || []).push(handler);
        },
        off: function (name, handler) {
            var list = handlers[name] || [];
            for (var i = list.length - 1; i >= 0; i--) {
                if (!handler || list[i] === handler) {
                    list.splice(i, 1);
                }
            }
        },
        trigger: function (name, data) {
            var list = (handlers[name] || []).slice();
            var value = parse(data);
            for (var i = 0; i < list.length; i++) {
                list[i](value);
            }
        }
    };

    var XuntongJSBridge = {
        call: function (fn, params, callback) {
            var id = register(callback);
            window.prompt('xuntong:' + fn + ':' + id + ':' + encode(params));
            return id;
        },
        handleMessageFromXT: function (callbackId, result) {
            answer(callbackId, result);
        }
    };

    window.CloudHubJSBridge = CloudHubJSBridge;
    if (!window.XuntongJSBridge) {
        window.XuntongJSBridge = XuntongJSBridge;
    }
})(window);
