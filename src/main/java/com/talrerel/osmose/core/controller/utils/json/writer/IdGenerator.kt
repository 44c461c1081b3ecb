package com.talrerel.osmose.core.controller.utils.json.writer

/**
 * Ids handed to written configurations; one generator is shared by every writer of one export so
 * the ids never repeat within it.
 */
class IdGenerator {
    var nextId = 0
}
