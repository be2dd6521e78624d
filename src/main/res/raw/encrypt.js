/*
 * Password encryption for the HSM log-in: RSA with the public key (modulus, pe: hex strings).
 * getHsmEncrypt(password, random, modulus, pe) returns two hex strings:
 *   [0] the block random + password, [1] the block password alone,
 * each as (block ^ pe) mod modulus, the block being the UTF-8 bytes read as a big-endian number.
 * Numbers are arrays of 16-bit limbs, least significant first; the power runs in Montgomery form.
 */
function hexToLimbs(hex) {
    hex = hex.replace(/^0x/i, "");
    var limbs = [];
    for (var end = hex.length; end > 0; end -= 4) {
        limbs.push(parseInt(hex.substring(Math.max(0, end - 4), end), 16));
    }
    return limbs;
}

function limbsToHex(limbs) {
    var hex = "";
    for (var i = limbs.length - 1; i >= 0; i--) {
        var part = limbs[i].toString(16);
        hex += hex === "" ? part : "0000".substring(part.length) + part;
    }
    hex = hex.replace(/^0+/, "");
    return hex === "" ? "0" : hex;
}

function utf8Hex(text) {
    var bytes = unescape(encodeURIComponent(text)), hex = "";
    for (var i = 0; i < bytes.length; i++) {
        hex += (bytes.charCodeAt(i) < 16 ? "0" : "") + bytes.charCodeAt(i).toString(16);
    }
    return hex === "" ? "0" : hex;
}

function padTo(limbs, k) {
    var out = limbs.slice(0, k);
    while (out.length < k) out.push(0);
    return out;
}

// a >= b, both of k limbs
function notLess(a, b, k) {
    for (var i = k - 1; i >= 0; i--) {
        if (a[i] !== b[i]) return a[i] > b[i];
    }
    return true;
}

function subtract(a, b, k) {
    var borrow = 0;
    for (var i = 0; i < k; i++) {
        var d = a[i] - b[i] - borrow;
        borrow = d < 0 ? 1 : 0;
        a[i] = d & 0xffff;
    }
}

// a * b / R mod n (Montgomery product), R = 2^(16k)
function montMul(a, b, n, nInv, k) {
    var t = [], i, j;
    for (i = 0; i < k + 2; i++) t.push(0);
    for (i = 0; i < k; i++) {
        var carry = 0, ai = a[i];
        for (j = 0; j < k; j++) {
            var s = t[j] + ai * b[j] + carry;
            t[j] = s & 0xffff;
            carry = Math.floor(s / 65536);
        }
        s = t[k] + carry; t[k] = s & 0xffff; t[k + 1] += Math.floor(s / 65536);
        var m = (t[0] * nInv) & 0xffff;
        carry = 0;
        for (j = 0; j < k; j++) {
            s = t[j] + m * n[j] + carry;
            t[j] = s & 0xffff;
            carry = Math.floor(s / 65536);
        }
        s = t[k] + carry; t[k] = s & 0xffff; t[k + 1] += Math.floor(s / 65536);
        for (j = 0; j <= k; j++) t[j] = t[j + 1];
        t[k + 1] = 0;
    }
    var r = t.slice(0, k);
    if (t[k] !== 0 || notLess(r, n, k)) subtract(r, n, k);
    return r;
}

// (x * 2^bits) mod n, x < n
function shiftMod(x, bits, n, k) {
    var r = x.slice(0);
    for (var b = 0; b < bits; b++) {
        var carry = 0;
        for (var i = 0; i < k; i++) {
            var v = r[i] * 2 + carry;
            r[i] = v & 0xffff;
            carry = v >> 16;
        }
        if (carry || notLess(r, n, k)) subtract(r, n, k);
    }
    return r;
}

function modPow(baseHex, expHex, modHex) {
    var n = hexToLimbs(modHex);
    while (n.length > 1 && n[n.length - 1] === 0) n.pop();
    var k = n.length;
    var inv = 1;
    for (var i = 0; i < 4; i++) inv = (inv * (2 - ((n[0] * inv) & 0xffff))) & 0xffff;
    var nInv = (65536 - inv) & 0xffff;
    var one = padTo([1], k);
    var rr = shiftMod(one, 32 * k, n, k);          // R^2 mod n
    var base = padTo(hexToLimbs(baseHex), k);
    if (notLess(base, n, k)) base = montMul(montMul(base, one, n, nInv, k), rr, n, nInv, k);
    var x = montMul(base, rr, n, nInv, k);           // base * R mod n
    var acc = shiftMod(one, 16 * k, n, k);          // R mod n
    var e = hexToLimbs(expHex);
    for (i = e.length - 1; i >= 0; i--) {
        for (var bit = 15; bit >= 0; bit--) {
            acc = montMul(acc, acc, n, nInv, k);
            if ((e[i] >> bit) & 1) acc = montMul(acc, x, n, nInv, k);
        }
    }
    return limbsToHex(montMul(acc, one, n, nInv, k));
}

function getHsmEncrypt(password, random, modulus, pe) {
    return [modPow(utf8Hex(random + password), pe, modulus), modPow(utf8Hex(password), pe, modulus)];
}
