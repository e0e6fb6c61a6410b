<html><body><p>You cannot sign in to this server.</p></body></html>
