/*
 * Extends Media3's DASH manifest parser so that protected representations carry ClearKey DRM init
 * data for one fixed key id. The constructor builds that PSSH-wrapped entry once.
 * buildRepresentation checks each representation the parser builds and, when ClearKey data is
 * needed, appends the shared entry before delegating.
 */
package mediax.app.utils

import androidx.media3.common.C
import androidx.media3.common.DrmInitData.SchemeData
import androidx.media3.common.Label
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import androidx.media3.exoplayer.dash.manifest.Descriptor
import androidx.media3.exoplayer.dash.manifest.Representation
import androidx.media3.extractor.mp4.PsshAtomUtil
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Gives every protected representation ClearKey init data for [kid] (the key id in hex), so a
 * ClearKey session can open with a local license when the manifest carries no ClearKey data.
 */
@UnstableApi
class CustomDashManifestParser(kid: String) : DashManifestParser() {

    /**
     * The key-id bytes are read as two big-endian longs, most significant half first. With fewer
     * than 32 hex digits, the second read throws BufferUnderflowException.
     */
    private val clearKeyData = ByteBuffer.wrap(Util.getBytesFromHexString(kid)).let { bytes ->
        val keyId = UUID(bytes.long, bytes.long)
        SchemeData(C.CLEARKEY_UUID, MimeTypes.VIDEO_MP4, PsshAtomUtil.buildPsshAtom(C.CLEARKEY_UUID, arrayOf(keyId), null))
    }

    override fun buildRepresentation(
        representationInfo: RepresentationInfo,
        label: String?,
        labels: List<Label>,
        extraDrmSchemeType: String?,
        extraDrmSchemeDatas: ArrayList<SchemeData>,
        extraInbandEventStreams: ArrayList<Descriptor>
    ): Representation {
        val schemeDatas = representationInfo.drmSchemeDatas + extraDrmSchemeDatas
        val isProtected = representationInfo.drmSchemeType != null || extraDrmSchemeType != null || schemeDatas.isNotEmpty()
        // Representations that are not protected get nothing. Representations that already carry
        // ClearKey data keep their own, so the entry is never added twice.
        if (isProtected && schemeDatas.none { it.uuid == C.CLEARKEY_UUID }) {
            extraDrmSchemeDatas.add(clearKeyData)
        }
        return super.buildRepresentation(
            representationInfo, label, labels, extraDrmSchemeType, extraDrmSchemeDatas, extraInbandEventStreams
        )
    }
}
