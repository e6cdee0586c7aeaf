/*
 * Video metadata parsed by Gson from an extractor response, with string values for channel, url,
 * name, thumbnail, avatar, provider, next, offset and duration. getVideoObject turns it into the
 * app's Video model. It copies only values that hold something besides whitespace, and skips the
 * matching Video setter for the rest. ExtractorData.setVideo stores one of these.
 */
package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import live.hearo.Model.event.Video;

public class ExtractorVideoInfo {

    @Expose
    @SerializedName("channel")
    private String channel;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("thumbnail")
    private String thumbnail;
    @Expose
    @SerializedName("avatar")
    private String avatar;
    @Expose
    @SerializedName("provider")
    private String provider;
    @Expose
    @SerializedName("next")
    private String next;
    /**
     * Offset and duration are kept as the strings sent, with no numeric parsing here.
     */
    @Expose
    @SerializedName("offset")
    private String offset;
    @Expose
    @SerializedName("duration")
    private String duration;

    public String getDuration() {
        return duration;
    }

    public String getChannel() {
        return channel;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getProvider() {
        return provider;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Builds a new Video on each call and passes each non-blank value untrimmed, so "  x " reaches
     * setName with its spaces. Null, "" and "   " skip their setters. next and offset have no
     * getters here and reach callers only through this method.
     */
    public Video getVideoObject(){
        Video data=new Video();
        if (url!=null&&url.trim().length()>0){
            data.setUrl(url);
        }
        if (name!=null&&name.trim().length()>0){
            data.setName(name);
        }
        if (thumbnail!=null&&thumbnail.trim().length()>0){
            data.setThumbnail(thumbnail);
        }
        if (avatar!=null&&avatar.trim().length()>0){
            data.setAvatar(avatar);
        }
        if (provider!=null&&provider.trim().length()>0){
            data.setProvider(provider);
        }
        if (channel!=null&&channel.trim().length()>0){
            data.setChannel(channel);
        }
        if (next!=null&&next.trim().length()>0){
            data.setNext(next);
        }
        if (offset!=null&&offset.trim().length()>0){
            data.setOffset(offset);
        }
        if (duration!=null&&duration.trim().length()>0){
            data.setDuration(duration);
        }

        return data;
    }

}
