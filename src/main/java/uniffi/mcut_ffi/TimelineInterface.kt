package uniffi.mcut_ffi

/**
 * 타임라인 세션 = 상태(뷰포트·재생헤드·선택) + 제스처 처리 + 트림 상태 +
 * 렌더 통계.
 */
interface TimelineInterface {
    
    /**
     * 접근성 노드 목록. `locale` 은 라벨 텍스트에 쓰인다.
     */
    fun `accessibilityClips`(`locale`: kotlin.String): List<TimelineClipNode>
    
    /**
     * 지정 위치에서 클립을 자른다. 자르지 못하면 null.
     */
    fun `cutAt`(`x`: kotlin.Float, `y`: kotlin.Float): kotlin.String?
    
    fun `dragBegan`(`x`: kotlin.Float, `y`: kotlin.Float): DragKind
    
    /**
     * 드래그 취소.
     */
    fun `dragCancelled`()
    
    /**
     * 드래그 종료.
     */
    fun `dragEnded`(`timeSeconds`: kotlin.Double): kotlin.Boolean
    
    /**
     * 드래그 이동(가로). 세로 이동도 있으면 [TimelineInterface.dragMovedXy].
     */
    fun `dragMoved`(`dx`: kotlin.Float, `timeSeconds`: kotlin.Double)
    
    /**
     * Same as dragMoved but also carries the vertical movement dy; use it when the drag moves on
     * both axes.
     */
    fun `dragMovedXy`(`dx`: kotlin.Float, `dy`: kotlin.Float, `timeSeconds`: kotlin.Double)
    
    /**
     * 에디터 높이에 맞춘 타임라인 높이.
     */
    fun `fittedHeight`(`editorHeight`: kotlin.Float): kotlin.Float
    
    /**
     * 셸 계측 회신 — 그 프레임의 완료 ms.
     */
    fun `frameDone`(`frameMs`: kotlin.Double)
    
    /**
     * 애니메이션 진행 중인지.
     */
    fun `isAnimating`(): kotlin.Boolean
    
    /**
     * Answers whether the drag in progress is moving a clip, as opposed to another kind of drag.
     */
    fun `isDraggingClip`(): kotlin.Boolean
    
    /**
     * 다중선택 모드 여부.
     */
    fun `isMultiSelect`(): kotlin.Boolean
    
    /**
     * 롱프레스 시작.
     */
    fun `longPressBegan`(`x`: kotlin.Float, `y`: kotlin.Float): kotlin.Boolean
    
    /**
     * 롱프레스 종료.
     */
    fun `longPressEnded`(): kotlin.Boolean
    
    /**
     * 롱프레스 중 이동.
     */
    fun `longPressMoved`(`x`: kotlin.Float)
    
    /**
     * Ids of the clips marked in multi-select, matching TimelineClipNode.marked; the list is never
     * null but may be empty.
     */
    fun `markedClipIds`(): List<kotlin.String>
    
    /**
     * 팬 시작.
     */
    fun `panBegan`()
    
    /**
     * 팬 취소.
     */
    fun `panCancelled`()
    
    /**
     * 팬 프레임(가로).
     */
    fun `panChanged`(`dx`: kotlin.Float, `timeSeconds`: kotlin.Double)
    
    /**
     * 팬 종료.
     */
    fun `panEnded`(`timeSeconds`: kotlin.Double)
    
    /**
     * 팬 프레임(가로·세로).
     */
    fun `panMoved`(`dx`: kotlin.Float, `dy`: kotlin.Float, `timeSeconds`: kotlin.Double)
    
    /**
     * 줌 제스처. `focalX` 는 핀치 중심의 x 좌표.
     */
    fun `pinchBegan`(`focalX`: kotlin.Float)
    
    /**
     * scale is the pinch's scale factor, and focalX follows the pinch centre as it moves, as in
     * pinchBegan.
     */
    fun `pinchChanged`(`scale`: kotlin.Float, `focalX`: kotlin.Float)
    
    /**
     * Closes the zoom gesture opened by pinchBegan and should come after the last pinchChanged.
     */
    fun `pinchEnded`()
    
    /**
     * Playhead position in seconds, the same value that setPlayhead writes and stepPlayhead
     * returns.
     */
    fun `playheadSeconds`(): kotlin.Double
    
    /**
     * Playhead position as display text, formatted for the given locale.
     */
    fun `playheadText`(`locale`: kotlin.String): kotlin.String
    
    /**
     * 타임라인 뷰의 선호 높이.
     */
    fun `preferredHeight`(): kotlin.Float
    
    /**
     * 한 프레임을 `address` 의 픽셀 버퍼에 렌더한다.
     *
     * @param address 대상 버퍼 주소
     * @param width 버퍼 너비(픽셀)
     * @param height 버퍼 높이(픽셀)
     * @param rowBytes 한 행의 바이트 수
     * @param format 버퍼 픽셀 포맷
     */
    fun `renderInto`(`address`: kotlin.ULong, `width`: kotlin.UInt, `height`: kotlin.UInt, `rowBytes`: kotlin.UInt, `format`: FrameFormat)
    
    /**
     * 클립 선택. null이면 해제.
     */
    fun `select`(`clipId`: kotlin.String?)
    
    /**
     * 인접 클립 선택. 없으면 null.
     */
    fun `selectAdjacent`(`forward`: kotlin.Boolean): kotlin.String?
    
    /**
     * 재생헤드 위치의 클립을 선택하고 id를 반환. 없으면 null.
     */
    fun `selectAtPlayhead`(): kotlin.String?
    
    /**
     * 현재 선택 클립 id.
     */
    fun `selectedClipId`(): kotlin.String?
    
    /**
     * 다중선택 모드 진입/이탈.
     */
    fun `setMultiSelect`(`on`: kotlin.Boolean)
    
    /**
     * 재생헤드 위치(초) 설정.
     */
    fun `setPlayhead`(`seconds`: kotlin.Double)
    
    /**
     * 뷰 치수 + 화면 배율.
     */
    fun `setViewport`(`width`: kotlin.Float, `height`: kotlin.Float, `scale`: kotlin.Float)
    
    /**
     * 프레임 타이밍 통계 스냅숏.
     */
    fun `stats`(): TimelineStats
    
    /**
     * 재생헤드를 한 단계 앞/뒤로 옮기고 새 위치(초)를 반환.
     */
    fun `stepPlayhead`(`forward`: kotlin.Boolean): kotlin.Double
    
    /**
     * 대기 중인 햅틱 이벤트를 꺼낸다. 없으면 null.
     */
    fun `takeHaptic`(): TimelineHaptic?
    
    /**
     * 탭. 처리된 클립 id, 없으면 null.
     */
    fun `tap`(`x`: kotlin.Float, `y`: kotlin.Float): kotlin.String?
    
    /**
     * 프레임 틱.
     */
    fun `tick`(`nowSeconds`: kotlin.Double): kotlin.Boolean
    
    /**
     * 손가락 닿음.
     */
    fun `touchDown`()
    
    /**
     * 트림 핸들 프레임.
     */
    fun `trimFrame`(): TrimFrame?
    
    /**
     * 현재 줌 배율.
     */
    fun `zoomRatio`(): kotlin.Double

    
    /**
     * The empty companion lets extensions be declared on the interface type itself.
     */
    companion object
}
