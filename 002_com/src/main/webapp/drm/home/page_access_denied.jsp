<html><body><p>You may not open this page.</p></body></html>
