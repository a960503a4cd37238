// Run by the app's browser on each page it loads: a login form sent from the page is handed to the
// app (window.ZeroPlusJs) to be saved as an account.
(function () {
  if (!window.ZeroPlusJs || window.zeroPlusAccess) { return; }
  window.zeroPlusAccess = true;
  document.addEventListener('submit', function (e) {
    var user = '', pass = '', f = e.target.elements || [];
    for (var i = 0; i < f.length; i++) {
      var t = (f[i].type || 'text').toLowerCase();
      if (t == 'password') { pass = f[i].value; break; }
      if (t == 'text' || t == 'email' || t == 'tel') { user = f[i].value; }
    }
    if (pass) { ZeroPlusJs.saveInputInfo(user, pass, location.href, document.title); }
  }, true);
})();
