(function () {
  // Tells the app that the page has a login form, through the page's app interface.
  if (!window.ZeroPlusJs) {
    return;
  }
  var inputs = document.getElementsByTagName('input');
  for (var i = 0; i < inputs.length; i++) {
    if ((inputs[i].type || '').toLowerCase() === 'password') {
      window.ZeroPlusJs.log('login form: ' + location.host);
      return;
    }
  }
})();
