// Shows the list of resources of a concept clicked in the image map, and opens them.
var shownList = null;
function popUpEvt(evt, id) {
  popDownNoGecko();
  var div = document.getElementById(id);
  if (div == null) return;
  div.style.left = (evt.pageX + 5) + "px";
  div.style.top = (evt.pageY + 5) + "px";
  div.style.visibility = "visible";
  shownList = div;
  if (evt.stopPropagation) evt.stopPropagation();
}
function popDownNoGecko() {
  if (shownList != null) shownList.style.visibility = "hidden";
  shownList = null;
}
function openResource(evt, url, number, col) {
  popDownNoGecko();
  window.open(url, "resource" + number);
  if (evt.stopPropagation) evt.stopPropagation();
}
