package live.hearo.Model.tv;

/**
 * The data of an extractor video answer (TvVideoModel): the same video metadata as
 * ExtractorVideoInfo, turned into a Video with getVideoObject().
 */
public class TvVideoData extends ExtractorVideoInfo {
}
