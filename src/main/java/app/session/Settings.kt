package app.session

/** Stored SDK settings; the SDK keeps its state in the Room database. */
class Settings
