<html><body><p>The request could not be processed.</p></body></html>
