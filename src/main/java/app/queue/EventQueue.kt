package app.queue

/** Events waiting for upload; they wait in the Room tables (see app.db.DatabaseManager). */
class EventQueue
