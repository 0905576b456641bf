package app.mcut.record

import java.io.IOException

/** The media store didn't take the recording in. */
class GalleryRefused(val screen: Boolean) :
    IOException("the media store didn't take the recording")
