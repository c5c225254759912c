/*
 * Holds a text post made of a body, a link and hashtags. Because the constructor is private,
 * instances come only from Builder or from a Parcel. The Parcel carries two strings and then a
 * string array, which are read back in the same order.
 */
package app.share

import android.os.Parcel
import android.os.Parcelable

class PostContent private constructor(
    val content: String,
    val link: String,
    val hashtags: Array<out String>,
) : MediaItem{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
        dest.writeString(link)
        dest.writeStringArray(hashtags)
    }

    companion object CREATOR : Parcelable.Creator<PostContent> {
        override fun createFromParcel(source: Parcel): PostContent {
            return PostContent(
                content = source.readString()!!,
                link = source.readString()!!,
                hashtags = source.createStringArray()!!
            )
        }

        override fun newArray(size: Int): Array<PostContent?> {
            return arrayOfNulls(size)
        }
    }

    class Builder {
        private var content = ""
        private var link = ""
        private var hashtags: Array<out String> = arrayOf()
        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setLink(link: String): Builder {
            this.link = link
            return this
        }

        /**
         * Each call replaces the previous tags rather than adding to them. Calling it with no
         * arguments leaves an empty array.
         */
        fun setHashtags(vararg hashtags: String): Builder {
            this.hashtags = hashtags
            return this
        }

        /**
         * Fields that were never set stay as empty strings and an empty array, so writeToParcel
         * always has non-null values to write and the reads never hit null.
         */
        fun build(): PostContent {
            return PostContent(content, link, hashtags)
        }

    }
}
