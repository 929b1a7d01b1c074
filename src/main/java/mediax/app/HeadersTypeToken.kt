/*
 * Keeps the List<Header> type argument so Gson can deserialize header lists.
 */
package mediax.app

import com.google.gson.reflect.TypeToken

import mediax.app.database.entities.Header

class HeadersTypeToken : TypeToken<List<Header>>()
