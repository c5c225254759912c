/*
 * Maps a share type to its thumbnail provider: images and videos get one, any other type gets
 * null.
 */
package app.thumbnail

import msdk.ShareType

object ThumbnailFetcherFactory {

    fun fetcherFor(type: ShareType): ThumbnailProvider? {
        return when(type) {
            ShareType.IMAGE -> ImageFetcher()
            ShareType.VIDEO -> VideoThumbnailFetcher()
            else -> null
        }
    }
}
