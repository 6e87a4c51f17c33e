package app.request

/** Creates requests; the runnables are created where they are used (app.session.RequestRunnable). */
class RequestFactory
