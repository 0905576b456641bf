package uniffi.mcut_ffi

/**
 * 타임라인 접근성 노드. 클립 id, 라벨 키, 시작/끝 텍스트, 뷰 내 위치·크기,
 * 선택/마크 상태를 담는다.
 */
data class TimelineClipNode (
    var `clipId`: kotlin.String, 
    var `labelKey`: kotlin.String, 
    var `text`: kotlin.String?, 
    var `startText`: kotlin.String, 
    var `endText`: kotlin.String, 
    var `x`: kotlin.Float, 
    var `y`: kotlin.Float, 
    var `width`: kotlin.Float, 
    var `height`: kotlin.Float, 
    var `selected`: kotlin.Boolean, 
    var `marked`: kotlin.Boolean
) {
    
    /**
     * Only text may be null; labelKey, startText and endText are always present.
     */
    companion object
}
