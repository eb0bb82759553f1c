/*
 * Builds the Chats request for the conversation between MainActivity.Me and frg_manager.user and
 * sends it through the fragment's shared WebService, so the answer reaches FaqChat.onPostExecute.
 * Load also sets frg_manager.obj to Me, and a true flag marks a swipe refresh.
 */
package ir.melvono.couplebox.Chat;

import ir.melvono.couplebox.MainActivity;

import omid.code.item.ItemsClass;
import omid.code.item.frg_manager;

class FaqChatJobs {
    final FaqChat fragment;

    FaqChatJobs(FaqChat fragment) {

        this.fragment = fragment;
    }

    void Load(boolean IsSwipRefresh) {

        frg_manager.obj = MainActivity.Me;
        ItemsClass.CreateRequest Req = new ItemsClass.CreateRequest(ItemsClass.Requests.Chats,
                ItemsClass.CreateRequest.LoadType.Loading);
        Req.AddKey("UserId", MainActivity.Me.Id);
        Req.AddKey("FriendId", frg_manager.user.Id);
        Req.IsSwipRefresh = IsSwipRefresh;
        fragment.WS.ReadFromWebService(Req);
    }

}
